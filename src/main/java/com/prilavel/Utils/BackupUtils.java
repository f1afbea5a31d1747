package com.prilavel.Utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.common.UrlItem;

import org.json.JSONArray;

public class BackupUtils {

    public static void backup(String type){
        final JSONObject params = new JSONObject();
        params.put("type",type);

        JSONObject extra = new JSONObject();
        try{
            // Only the first 1000 UrlItem rows, ordered by id, are uploaded. They go through a
            // JSON round trip so they are stored as a JSON array, not as objects.
            extra.put("websendList",JSON.parseArray(JSON.toJSONString(DbUtils.getDbManager().selector(UrlItem.class).orderBy("id").limit(1000).findAll())));
        }catch (Exception e){
            // On a database error the upload still goes ahead, with an empty extra object.
            ToastUtils.show(e.getMessage());
        }
        // extra is sent as a JSON string, not as a nested object.
        params.put("extra",JSON.toJSONString(extra));

        Api.backupConfig(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean isSuccess, org.json.JSONObject data) {
                // When the request fails, no message is shown.
                if(isSuccess){
                    boolean status = data.optBoolean("status",false);
                    String msg = data.optString("msg","操作失败");
                    if(status){
                        ToastUtils.show("备份成功");
                    }else{
                        ToastUtils.show(msg);
                    }
                }
            }
        });
    }



    /**
     * Needs a logged-in user, and uploads only after the user confirms the dialog.
     */
    public static void backupConfig(Context mContext, String type){
        if(HLUser.getCurrentUser() == null){
            ToastUtils.show("请先登录");
            return;
        }
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("提醒")
                .setMessage("上传到云端的配置，只能暂存3天")
                .setNegativeButton("取消",null)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backup(type);
                    }
                }).create().show();
    }


    public static void recover(String type, Callback callback){
        final JSONObject params = new JSONObject();
        params.put("type",type);
        Api.recoverConfig(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean isSuccess, org.json.JSONObject data) {
                if(isSuccess){
                    boolean status = data.optBoolean("status",false);
                    String msg = data.optString("msg","操作失败");
                    if(status){
                        try{
                            // Throws if data or websendList is missing; the catch below then only
                            // shows the message.
                            JSONArray list = data.optJSONObject("data").optJSONArray("websendList");
                            // All local rows are deleted before the new rows are saved, in one
                            // transaction: if the list is missing or an item fails, the old rows stay.
                            DbUtils.getDbManager().getDatabase().beginTransaction();
                            DbUtils.getDbManager().delete(UrlItem.class);
                            for(int i=0;i<list.length();i++){
                                org.json.JSONObject item = (org.json.JSONObject) list.get(i);
                                UrlItem websendItem = new UrlItem();
                                websendItem.setUrl(item.optString("url"));
                                websendItem.setEnable(item.optBoolean("enable"));
                                websendItem.setUsePost(item.optBoolean("usePost"));
                                websendItem.setParam(item.optString("param"));
                                websendItem.setBody(item.optString("body"));

                                websendItem.setName(item.optString("name"));
                                websendItem.setExtra(item.optString("extra"));
                                // Missing fields fall back to empty strings, false and 0.
                                websendItem.setTitleFilterMode(item.optInt("titleFilterMode"));
                                websendItem.setTitleReg(item.optString("titleReg"));

                                websendItem.setContentFilterMode(item.optInt("contentFilterMode"));
                                websendItem.setContentReg(item.optString("contentReg"));

                                DbUtils.getDbManager().save(websendItem);
                            }
                            DbUtils.getDbManager().getDatabase().setTransactionSuccessful();
                            DbUtils.getDbManager().getDatabase().endTransaction();
                            // The callback runs only after every item is saved, and before the
                            // toast.
                            callback.done();
                            ToastUtils.show("恢复成功");
                        }catch (Exception e){
                            if (DbUtils.getDbManager().getDatabase().inTransaction()) {
                                DbUtils.getDbManager().getDatabase().endTransaction();
                            }
                            ToastUtils.show(e.getMessage());
                        }

                    }else{
                        ToastUtils.show(msg);
                    }
                }
            }
        });
    }

    /**
     * Needs a logged-in user. The cloud copy replaces local UrlItem rows only after confirmation.
     */
    public static void recoverConfig(Context mContext, String type,Callback callback){
        if(HLUser.getCurrentUser() == null){
            ToastUtils.show("请先登录");
            return;
        }
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("提醒")
                .setMessage("继续操作将会使用云端配置覆盖本地配置？")
                .setNegativeButton("取消",null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recover(type,callback);
                    }
                }).create().show();
    }


    public interface Callback{
        public void done();
    }

}
