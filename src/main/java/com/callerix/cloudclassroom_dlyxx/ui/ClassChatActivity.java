package com.callerix.cloudclassroom_dlyxx.ui;

import android.os.Bundle;

import com.callerix.cloudclassroom_dlyxx.bean.Chat;
import com.callerix.cloudclassroom_dlyxx.bean.ClassChatBean;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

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

	/**
	 * 解析聊天记录（与群聊同一格式）并存入 class_chat 表，返回新消息；status 不为 1 时返回 null
	 */
	@Override
	protected List<Chat> getListChats(String target) {
		JSONObject jsonObj = read(target);
		if (jsonObj == null) {
			return null;
		}
		List<ClassChatBean> list = new Gson().fromJson(jsonObj.optJSONArray("chat").toString(),
				new TypeToken<List<ClassChatBean>>() {
				}.getType());
		for (ClassChatBean bean : list) {
			bean.setRelation_id(relation_id);
		}
		try {
			dbUtil.saveOrUpdateAll(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Chat>(list);
	}

	/**
	 * 删除服务器已删除的班级消息，返回其 id；status 不为 1 时返回 null
	 */
	@Override
	protected int[] getdelChats(String target) {
		JSONObject jsonObj = read(target);
		if (jsonObj == null) {
			return null;
		}
		JSONArray jsonArray = jsonObj.optJSONArray("delete_chat");
		int[] ids = new int[jsonArray.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = jsonArray.optInt(i);
			dbHelper.deleteClassChat(ids[i]);
		}
		return ids;
	}

	private JSONObject read(String path) {
		try {
			JSONObject jsonObj = new JSONObject(FileUtil.ReadTxtFile(path));
			return jsonObj.optInt("status") == 1 ? jsonObj : null;
		} catch (Exception e) {
			return null;
		}
	}
}
