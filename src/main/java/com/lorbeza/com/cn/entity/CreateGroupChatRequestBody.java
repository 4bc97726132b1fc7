package com.lorbeza.com.cn.entity;

/**
 * /user/createGroupChat: ids is the member id list as List.toString(), e.g. "[12, 34, 7]".
 */
public class CreateGroupChatRequestBody extends RequestBody {
    public String myUserId;
    public String ids;
}
