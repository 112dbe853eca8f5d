package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;

import com.callerix.cloudclassroom_dlyxx.bean.Chat;
import com.callerix.cloudclassroom_dlyxx.bean.ClassChatBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级交流：界面与群聊（ChatActivity）相同，地址为 class_chat，记录存在 class_chat 表（ClassChatBean）
 */
public class ClassChatActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatUrl = "https://www.classroom.example/cs/device/class_chat";
	}

	@Override
	protected int getMacChatId() {
		return dbHelper.getMacClassChatId(relation_id);
	}

	@Override
	protected List<Chat> getChats(int count) {
		List<ClassChatBean> list = dbHelper.getClassChats(count, relation_id);
		return list == null ? null : new ArrayList<Chat>(list);
	}

	@Override
	protected List<Chat> getListChats(String target) {
		return parse.getListClassChats(target, dbHelper, relation_id);
	}

	@Override
	protected int[] getdelChats(String target) {
		return parse.getdelClassChats(target, dbHelper);
	}
}
