package com.callerix.cloudclassroom_dlyxx.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 班级聊天记录（表 class_chat），字段同 Chat
 */
@Table(name = "class_chat")
public class ClassChatBean extends Chat {
}
