/*
 * Binds chat messages to list rows. Every row comes from one layout that holds both a left and a
 * right bubble, each with its own head and image views. getView reuses or builds a ChatViewHolder
 * and reads the message's type to pick a side: 0 is left, 1 is right. It tags that side's image
 * view with the image URL and hands off to showLeftMessage or showRightMessage, which show one
 * side and hide the other. Within a side, the message type picks text (0) or image (1). Left
 * images load over the network through a Volley ImageLoader; right images are read from a local
 * file path through Universal Image Loader.
 */
package com.lorbeza.com.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.ChatMsg;
import com.lorbeza.com.cn.entity.DataContent;
import com.lorbeza.com.cn.request.VolleyRequest;
import com.lorbeza.com.cn.util.BitmapCache;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<DataContent> {

    /**
     * 图片加载请求列表对象
     */
    private ImageLoader imageLoader;
    /**
     * 消息列表视图
     */
    private ListView listView;
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 适配器使用的布局文件
     */
    private int layoutResId;

    /**
     * The layout id is kept so getView can inflate rows itself and fill every view through the
     * holder.
     */
    public ChatAdapter(Context context, int resource, List<DataContent> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutResId = resource;
        RequestQueue requestQueue = VolleyRequest.getRequestQueue(context);
        this.imageLoader = new ImageLoader(requestQueue, BitmapCache.getInstance(context));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the first parent seen is kept, and the cast requires the adapter to sit in a
        // ListView, otherwise a ClassCastException is thrown.
        if (null == listView) {
            listView = (ListView) parent;
        }

        DataContent dataContent = getItem(position);

        ChatViewHolder viewHolder;

        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from the tag, so findViewById runs only on inflation.
        if (null == convertView) {

            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new ChatViewHolder();

            viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
            viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);

            viewHolder.leftMsgView = (TextView) convertView.findViewById(R.id.left_msg);
            viewHolder.rightMsgView = (TextView) convertView.findViewById(R.id.right_msg);

            viewHolder.leftHeadView = (ImageView) convertView.findViewById(R.id.head_left);
            viewHolder.rightHeadView = (ImageView) convertView.findViewById(R.id.head_right);

            viewHolder.leftImageView = (NetworkImageView) convertView.findViewById(R.id.img_left);
            viewHolder.rightImageView = (ImageView) convertView.findViewById(R.id.img_right);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }

        // The URL goes on the chosen side's image view tag before that side is filled in. A type
        // other than 0 or 1 calls neither method, so the recycled row keeps what its previous
        // message set.
        String imgUrl = dataContent.getChatMsg().getImgUrl();
        // 0 -- 左边，1 -- 右边
        int align = dataContent.getChatMsg().getType();
        if (0 == align) {
            viewHolder.leftImageView.setTag(imgUrl);
            showLeftMessage(listView, viewHolder, dataContent);
        } else if (1 == align) {
            viewHolder.rightImageView.setTag(imgUrl);
            showRightMessage(listView, viewHolder, dataContent);
        }

        return convertView;
    }

    /**
     * 左侧显示消息
     */
    private void showLeftMessage(ListView listView, ChatViewHolder viewHolder, DataContent dataContent) {

        ChatMsg dataContentMsg = dataContent.getChatMsg();

        // Both sides are set on every bind because rows are recycled; a row last used for a right
        // message would otherwise still show its right bubble.
        viewHolder.leftLayout.setVisibility(View.VISIBLE);
        viewHolder.leftHeadView.setVisibility(View.VISIBLE);

        viewHolder.rightLayout.setVisibility(View.GONE);
        viewHolder.rightHeadView.setVisibility(View.GONE);

        // Type 0 shows the text bubble; type 1 hides the left layout and shows only the network
        // image. Any other type keeps just the side visibility set above.
        switch (dataContentMsg.getMessageType()) {
            case 0:

                viewHolder.leftImageView.setVisibility(View.GONE);
                viewHolder.leftMsgView.setVisibility(View.VISIBLE);
                viewHolder.leftMsgView.setText(dataContentMsg.getMsg());

                break;
            case 1:

                viewHolder.leftLayout.setVisibility(View.GONE);
                viewHolder.leftImageView.setVisibility(View.VISIBLE);

                // empty_photo is shown while the image loads and again if the load fails, so the
                // cell is never blank.
                viewHolder.leftImageView.setDefaultImageResId(R.drawable.empty_photo);
                viewHolder.leftImageView.setErrorImageResId(R.drawable.empty_photo);
                // Passing the shared imageLoader lets the NetworkImageView fetch the URL and use
                // the bitmap cache built in the constructor.
                viewHolder.leftImageView.setImageUrl(dataContentMsg.getImgUrl(), imageLoader);

                break;
            default:
                break;
        }
    }

    /**
     * 右侧显示消息
     */
    private void showRightMessage(ListView listView, ChatViewHolder viewHolder, DataContent dataContent) {

        ChatMsg dataContentMsg = dataContent.getChatMsg();

        viewHolder.rightLayout.setVisibility(View.VISIBLE);
        viewHolder.rightHeadView.setVisibility(View.VISIBLE);

        viewHolder.leftLayout.setVisibility(View.GONE);
        viewHolder.leftHeadView.setVisibility(View.GONE);

        // The text is set before the switch and again in case 0; for an image message it stays in
        // a view hidden by case 1.
        viewHolder.rightMsgView.setText(dataContent.getChatMsg().getMsg());

        switch (dataContentMsg.getMessageType()) {
            case 0:

                viewHolder.rightImageView.setVisibility(View.GONE);
                viewHolder.rightMsgView.setVisibility(View.VISIBLE);
                viewHolder.rightMsgView.setText(dataContentMsg.getMsg());

                break;
            case 1:

                viewHolder.rightLayout.setVisibility(View.GONE);
                viewHolder.rightImageView.setVisibility(View.VISIBLE);

                String localPath = "file://" + dataContentMsg.getImgUrl();
                System.out.println("本地图片路径：" + dataContentMsg.getImgUrl());

                // loadImageSync decodes the file on the calling thread and returns the bitmap
                // directly instead of through a callback.
                Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(localPath);
                viewHolder.rightImageView.setImageBitmap(bitmap);

                break;
            default:
                break;
        }
    }

    /**
     * 视图
     */
    class ChatViewHolder {
        /**
         * 左侧布局
         */
        LinearLayout leftLayout;
        /**
         * 右侧布局
         */
        LinearLayout rightLayout;
        /**
         * 左侧消息
         */
        TextView leftMsgView;

        /**
         * 右侧消息
         */
        TextView rightMsgView;

        /**
         * 左侧用户头像
         */
        ImageView leftHeadView;
        /**
         * 右侧用户头像
         */
        ImageView rightHeadView;
        /**
         * 左侧图片
         */
        NetworkImageView leftImageView;
        /**
         * 右侧图片
         */
        ImageView rightImageView;
    }
}
