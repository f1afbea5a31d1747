package com.prilavel.Utils;

import android.accessibilityservice.AccessibilityService;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Every lookup starts from the active window's root and returns false or null when that root is
 * absent.
 */
public class AccessibilityUtils {

    /**
     * 点击文本或内容描述与指定文本相同的Node
     * @param service 辅助服务
     * @param cmd 要匹配的文本
     *
     */
    public static Boolean findTextAndClick(AccessibilityService service,String cmd) {
        AccessibilityNodeInfo info = service.getRootInActiveWindow();
        if (info == null) {
            return false;
        }
        List<AccessibilityNodeInfo> list = info.findAccessibilityNodeInfosByText(cmd);
        if (list != null && !list.isEmpty()) {
            for (AccessibilityNodeInfo nodeInfo : list) {
                if (nodeInfo != null) {
                    // The text search also returns partial and case-insensitive matches, so only
                    // an exact match on text or content description is clicked.
                    if(TextUtils.equals(cmd, nodeInfo.getText()) || TextUtils.equals(cmd, nodeInfo.getContentDescription())){
                        // The first exact match wins; later matches are never clicked.
                        performClick(nodeInfo);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据id点击
     */
    public static Boolean findViewIdAndClick(AccessibilityService service,String cmd) {
        AccessibilityNodeInfo info = service.getRootInActiveWindow();
        if (info == null) {
            return false;
        }
        List<AccessibilityNodeInfo> list = info.findAccessibilityNodeInfosByViewId(cmd);
        if (list != null && !list.isEmpty()) {
            for (AccessibilityNodeInfo nodeInfo : list) {
                if (nodeInfo != null) {
                    // Only the first non-null node is clicked, even if several views share the id.
                    performClick(nodeInfo);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据TextView的id和Text内容点击
     */
    public static Boolean clickViewByIdAndText(AccessibilityService service,String viewId,String text){
        AccessibilityNodeInfo info = findViewByIdAndText(service,viewId,text);
        if (info != null) {
            performClick(info);
            return true;
        }
        return false;
    }

    /**
     * Returns the first node with this id whose text equals the given text exactly; nodes without
     * text are skipped.
     */
    public static AccessibilityNodeInfo findViewByIdAndText(AccessibilityService service,String viewId,String text){
        AccessibilityNodeInfo info = service.getRootInActiveWindow();
        if (info == null) {
            return null;
        }
        List<AccessibilityNodeInfo> list = info.findAccessibilityNodeInfosByViewId(viewId);
        if (list != null && !list.isEmpty()) {
            for (AccessibilityNodeInfo nodeInfo : list) {
                if (nodeInfo != null && nodeInfo.getText() != null) {
                    if(nodeInfo.getText().toString().equals(text)){
                        return nodeInfo;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 填充
     * @param service 辅助服务
     * @param viewId 输入框id
     * @param text 要填入的内容
     */
    public static boolean findViewByIdAndPasteContent(AccessibilityService service,String viewId,String text) {
        AccessibilityNodeInfo rootNode = service.getRootInActiveWindow();
        if (rootNode != null) {
            // 输入框赛码的
            List<AccessibilityNodeInfo> codeList =
                    rootNode.findAccessibilityNodeInfosByViewId(viewId);
            if (codeList != null && !codeList.isEmpty()) {
                Bundle args = new Bundle();
                args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
                // Only the first node with this id receives the text. True means the node was
                // found, not that setting the text succeeded.
                codeList.get(0).performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
                return true;
            }
        }
        return false;
    }

    /**
     * 寻找一个id,并返回其text
     * @param service 辅助服务
     * @param id 控件id
     */
    public static String findTextById(AccessibilityService service,String id) {
        AccessibilityNodeInfo rootNode = service.getRootInActiveWindow();
        if (rootNode != null) {
            List<AccessibilityNodeInfo> code =
                    rootNode.findAccessibilityNodeInfosByViewId(id);
            if (code != null && code.size() > 0) {
                CharSequence text = code.get(0).getText();
                // Returns null both when no node has the id and when the first node has no text.
                return text == null ? null : text.toString();
            }
        }
        return null;
    }

    /**
     * 弹窗中同时存在标题和按钮文本时，点击标题文本所在控件
     * @param service 辅助服务
     * @param title 弹窗标题
     * @param confirmLabel 按钮名称
     */
    public static void findDialogAndClick(AccessibilityService service,String title, String confirmLabel) {

        AccessibilityNodeInfo info = service.getRootInActiveWindow();
        if(info == null){
            return;
        }
        List<AccessibilityNodeInfo> msgLayout = info.findAccessibilityNodeInfosByText(title);
        List<AccessibilityNodeInfo> btnList = info.findAccessibilityNodeInfosByText(confirmLabel);
        // The button text must be present, but only the title node is clicked, never the button.
        if (msgLayout.isEmpty() || btnList.isEmpty()) {
            return;
        }
        for (AccessibilityNodeInfo nodeInfo : msgLayout) {
            if (nodeInfo != null) {
                // Only the text is compared, unlike findTextAndClick, so a title held only in a
                // content description is not matched.
                if (TextUtils.equals(title, nodeInfo.getText())) {
                    performClick(nodeInfo);
                    return;
                }
            }
        }
    }

    /**
     * 点击节点，不可点击时向上点击父节点
     * @param node 要点击的节点
     */
    public static void performClick(AccessibilityNodeInfo node) {
        if (node == null) {
            return;
        }
        // Walks up the parents until one is clickable. If none is, the recursion stops at the
        // root's null parent without clicking.
        if (node.isClickable()) {
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        } else {
            performClick(node.getParent());
        }
    }

    /**
     * 模拟点击返回
     * @param service 辅助服务
     */
    public static void performBack(AccessibilityService service) {
        if (service == null) {
            return;
        }
        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }
}
