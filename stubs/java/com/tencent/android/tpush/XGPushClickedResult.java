// Stand-in for Tencent XG push's XGPushClickedResult (push SDK, not served): the app reads nothing from it.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
