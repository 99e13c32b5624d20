/*
 * Shows a popup for picking or typing a value for the clicked field, backed by rows that
 * SelfTreatmentDB returns for tableName. When the clicked view is a Button whose text is not "+",
 * it asks to clear that value instead of opening the popup. createView builds the grid adapter and
 * then calls initData, which loads datas; initData relies on that adapter already existing.
 * Tapping a row copies its CMC into the text box and records its CBM, then submits through the
 * same handler as the save button. Submitting stores an unseen typed value as a new Row and
 * reports REQUEST_CODE, cbm and the text to the OnCompleteListener.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.db.SelfTreatmentDB;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UploadTreatmentSelectView extends AbsView {

    private BaseAdapter adapter;
    
    private PopupWindow window = null;
    
    private GridView gridview;
    
    /**
     * Rows shown by the grid, each an Element read by its CMC and CBM attributes; grid positions
     * index straight into this list.
     */
    private List<Element> datas = new ArrayList<Element>();
    
    private String tableName;
    
    private View view;
    
    private Button mSure ;
    
    private EditText mValue;
    
    /**
     * CBM of the last tapped row; it stays null until a row is tapped, and is then reported as "".
     */
    private String cbm=null;
    
    private int width;
    
    private String cmc;

    private AbsView.OnCompleteListener listener;

    public UploadTreatmentSelectView(Activity context,String fileName,View view, OnCompleteListener li) {
        super(context);
        // The view id becomes REQUEST_CODE so the listener can tell which field the result belongs
        // to.
        REQUEST_CODE = view.getId();
        this.tableName = fileName;
        this.view = view;
        listener = li;
    }

    @Override
    public View createView() {
        // A non-Button view throws ClassCastException here, which is swallowed, so it always gets
        // the popup.
        try {
            Button btn = (Button) view;
            if (!"+".equals(btn.getText()))
            {
                onDeleteListener.onClick(btn);
                return null;
            }
        } catch (Exception e) {
            
        }
        View showView = mContext.getLayoutInflater().inflate(R.layout.upload_medical_popup_layout,null);
        gridview = (GridView) showView.findViewById(R.id.gridview);
        mSure=(Button)showView.findViewById(R.id.btn_save);
        mSure.setOnClickListener(click);
        mValue =(EditText)showView.findViewById(R.id.key_value);
        // Pre-fills the box only when the clicked view is an EditText; for a Button the cast fails
        // and the box starts empty.
        try {
            mValue.setText(((EditText)view).getText().toString());
            mValue.requestFocus();
            mValue.requestFocusFromTouch();
        } catch (Exception e) {
        } 
        
        adapter = new GridAdaper();
        // The hospital field gets one column, presumably because its entries are too long for
        // several.
        if (REQUEST_CODE == R.id.hospital)
        {
        	gridview.setNumColumns(1);
        }
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(itemClick);
        width = PhoneUtil.getWindowsWidth(mContext);
        initData();
        // The background drawable is needed for outside touches to dismiss the popup; alpha 50 of
        // 255 keeps it mostly transparent.
        window = new PopupWindow(showView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.getBackground().setAlpha(50);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.showAtLocation(view, Gravity.TOP, 5, 5);
        return null;
    }
    
    @Override
    public void initData() {
    	 try {
    		// Clearing and notifying before the query means a failed query leaves an empty grid
    		// rather than stale rows.
    		datas.clear();
    		adapter.notifyDataSetChanged();
            SelfTreatmentDB db = new SelfTreatmentDB(mContext);
            List<Element> eles = db.query(tableName);
            datas.addAll(eles);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.e_load), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    
    /**
     * Confirming the dialog resets the button to "+" and reports an empty value, which the
     * listener can treat as a removal.
     */
    OnClickListener onDeleteListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	
            String content = mContext.getResources().getString(R.string.alert_delete);
            final Button btn = (Button) v;
            content = content.replace("{value}", "{"+btn.getText().toString()+"}");
            final CustomAlertDialog alert = new CustomAlertDialog(mContext,content);
            alert.setOnPositiveClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    btn.setText("+");
                    listener.onComplete(REQUEST_CODE, cbm == null ? "" : cbm, "");
                    alert.getDialog().dismiss();
                    
                }
            });
        }
    };
    
     OnClickListener click=new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(listener!=null)
            {
                String value = mValue.getText().toString();
                // The in-memory check skips the database for values already listed; blank input is
                // never stored but is still reported below.
                if (!hasThisItem(value) && !StringUtils.isNull(value))
                {
                    try {
                        SelfTreatmentDB db = new SelfTreatmentDB(mContext);
                        // Re-checks the table itself, since datas may be out of date or failed to
                        // load.
                        if (!db.isExists(tableName, value)) 
                        {
                            Element ele = DocumentHelper.createElement("Row");
                            ele.addAttribute("CMC", value);
                            ele.addAttribute("CBM", "");
                            db.insert(tableName, ele);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The listener is called even if the insert threw, so the typed value is never
                // lost from the result.
                listener.onComplete(REQUEST_CODE, cbm == null ? "" : cbm, value);
            }
            // Dismisses even when no listener was given.
            window.dismiss();
            
        }
    };
   
   AdapterView.OnItemClickListener itemClick =new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
           Element ele=datas.get(position);
           cbm=ele.attributeValue("CBM");
           cmc=ele.attributeValue("CMC");
           mValue.setText(cmc);
           // Passing null is fine because the handler never reads its view argument.
           click.onClick(null);
        }
    };
    
    /**
     * Same CMC search as hasThisItem but over any given list; a null value always gives false.
     */
    protected boolean userCustomAdded(List<Element> elements, String value) {
        boolean has = false;
        if(value!=null)
        {
            Iterator<Element> iterator = elements.iterator();
            while (iterator.hasNext()) {
                Element element = (Element) iterator.next();
                if(value.equals(element.attributeValue("CMC")))
                {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }
    
    protected boolean hasThisItem(String value)
    {
        boolean has = false;
        if(value!=null)
        {
            Iterator<Element> iterator=datas.iterator();
            while (iterator.hasNext()) {
                Element element = (Element) iterator.next();
                if(value.equals(element.attributeValue("CMC")))
                {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }
    class GridAdaper extends BaseAdapter
    {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // Reuses a recycled TextView when one is offered; item ids are just positions.
            if (convertView == null)
            {
            	
            	convertView = new TextView(mContext);
            }
            TextView tv = (TextView)convertView;
            tv.setText(datas.get(position).attributeValue("CMC"));
            tv.setTextSize(18);
            tv.setPadding(5, 15, 5, 10);
            return convertView;
        }

    }

}
