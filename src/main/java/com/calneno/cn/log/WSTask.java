/*
 * Background task that runs one RecordADO operation chosen by the action code, then notifies the
 * optional listener on the main thread.
 */
package com.calneno.cn.log;

import android.content.Context;
import android.os.AsyncTask;

import com.calneno.cn.webservice.WSTask.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class WSTask extends AsyncTask<Void, Void, String> {

    //記錄
    public static final int SAVE = 1;
    //發送
    public static final int SEND = 2;
    //捕獲到錯誤自動發送
    public static final int SEND_DEST = 3;
    /**
     * The constructor overwrites this; an action code other than the three constants makes
     * doInBackground do nothing.
     */
    private int mAction = SAVE;
    private RecordNode mNode;
    private Context mContext;
    private TaskListener mListener;

    /**
     * @param Context  Context
     * @param action   [SAVE | SEND | SEND_DEST]
     * @param node     RecordNode
     * @param listener TaskListener
     */
    public WSTask(Context Context, int action, RecordNode node,
                  TaskListener listener) {
        mAction = action;
        mNode = node;
        mContext = Context;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (mAction == SAVE) {
            RecordADO opr = new RecordADO();
            opr.add(mContext, mNode);
        } else if (mAction == SEND) {
            RecordADO opr = new RecordADO();
            // Uploads every stored record; the records stay stored if Send's request reports an
            // error or throws.
            List<RecordNode> list = opr.queryAll(mContext);
            opr.Send(mContext, list);
        } else if (mAction == SEND_DEST) {
            List<RecordNode> list = new ArrayList<RecordNode>();
            list.add(mNode);
            RecordADO opr = new RecordADO();
            // The node is saved before the upload, so it stays stored locally when sending fails.
            opr.add(mContext, mNode);
            opr.Send(mContext, list);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Called after every run, because Send swallows its own failures; both arguments are
        // always null.
        if (mListener != null) {
            mListener.onSuccess(null, null);
        }
    }

}
