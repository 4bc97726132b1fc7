/*
 * Shows the screen the user sees after a configuration attempt fails: a title, a fixed checklist
 * of things to verify, and two ways out. The title-bar icon and the back text only close this
 * screen. The before text opens AddGatewayActivity and then closes this one, so setup starts again
 * without this screen left behind it.
 */
package com.lorbeza.com.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.view.TitleBar;

public class ConfigFailActivity extends BasicActivity {
    private TitleBar titleBar;
    private TextView warningText;
    private TextView backText;
    private TextView beforeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_config_fail);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("完成配置");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        warningText = findViewById(R.id.warning);
        // The checklist is set in code rather than in the layout, with one item per line split by
        // newlines.
        warningText.setText("请检查:\n" +
                "1.蓝牙是否打开;\n" +
                "2.所配置的wifi连接上互联网;\n" +
                "3. wifi信号是否在中控覆盖范围内,建议配置时手机离中控距离保持在1米内;\n" +
                "4. 第一次配置时需要连接服务器,如果条件无法达到,可以使用手机热点来协助配置;");
        backText = findViewById(R.id.back);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        beforeText = findViewById(R.id.before);
        beforeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity comes before finish, so AddGatewayActivity is already launched
                // when this screen goes away and back from it will not return here.
                Intent intent = new Intent(ConfigFailActivity.this, AddGatewayActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

}
