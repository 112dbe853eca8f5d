package com.callerix.cloudclassroom_dlyxx;

public class FragmentTag {
    /**
     * 加载中 fragment 的tag
     */
    public static final String LOADINGTAG="LOADINGTAG";

    /**
     * 错误 fragment的tag
     */
    public static final String ERRTAG="ERRTAG";
}
