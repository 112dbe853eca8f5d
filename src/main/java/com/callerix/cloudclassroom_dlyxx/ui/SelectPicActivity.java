package com.callerix.cloudclassroom_dlyxx.ui;

/**
 * 相册上传选图：与培训部分的选图相同（可多选，确定后返回路径列表 photo_path）
 */
public class SelectPicActivity extends com.callerix.training.ui.SelectPicActivity {
}
