/*
 * Shows a dialog where the user picks a store and a table from two spinners and types an index.
 * Confirming saves all five values to preferences, passes them to CallOnclick.confirm and calls
 * MqttManager's initStoreInfo. show() requests the store list through MqttManager, and choosing a
 * store requests that store's tables; each reply is applied on the UI thread via runOnUiThread.
 * Names saved by an earlier confirm are read in onCreate and used to preselect the matching store
 * and table and to fill the index field.
 */
package com.caltefen.www.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltefen.www.R;
import com.caltefen.www.net.mqtt.MqttManager;
import com.caltefen.www.setting.adapter.StoreTableAdapter;
import com.caltefen.www.utils.preference.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableIndexSettingDialog extends Dialog implements View.OnClickListener {

    private Long storeId = null;
    private String storeName = null;
    private Long tableId = null;
    private String tableName = null;
    private String tableIndex = null;

    /**
     * Replaced with a new list on each reply; the spinner listeners index into whichever list is
     * current by position.
     */
    private List<StoreTable> storeList = new ArrayList<>();
    private List<StoreTable> tableList = new ArrayList<>();

    private StoreTableAdapter storeAdapter;
    private StoreTableAdapter tableAdapter;

    private Spinner sp_store,sp_table;
    private EditText etIndex;
    private TextView tv_cancel;
    private TextView tv_confirm;

    private Activity context;

    private CallOnclick callOnclick;
    /**
     * Current selections, which stay null until a spinner reports an item; confirm refuses to save
     * while either is null.
     */
    private StoreTable store = null;
    private StoreTable table = null;

    public TableIndexSettingDialog(Activity context,CallOnclick callOnclick) {
        super(context, R.style.dialog);
        this.context = context;
        this.callOnclick = callOnclick;
        // Created here over the empty list so sp_table has an adapter before any table reply
        // arrives.
        this.tableAdapter = new StoreTableAdapter(context,tableList);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_index_setting);
        sp_store = findViewById(R.id.sp_store);
        sp_table = findViewById(R.id.sp_table);
        etIndex = findViewById(R.id.et_index);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);


        tv_cancel.setOnClickListener(view -> {
            callOnclick.cancel();
            dismiss();
        });

        tv_confirm.setOnClickListener(view -> {
            // Checks run in the order store, table, index. A blank or spaces-only index is
            // rejected, but the saved index is the text as typed, not trimmed.
            if (this.store == null) {
                Toast.makeText(context,"请选择门店", Toast.LENGTH_SHORT).show();
            }else if (this.table == null) {
                Toast.makeText(context,"请选择展台", Toast.LENGTH_SHORT).show();
            }else if (etIndex.getText() == null || "".equals(etIndex.getText().toString().trim())) {
                Toast.makeText(context,"请输入机托", Toast.LENGTH_SHORT).show();
            }else {
                PreferenceUtil.setLongValue(this.context, "storeId", this.store.getId());
                PreferenceUtil.setStringValue(this.context, "storeName", this.store.getName());
                PreferenceUtil.setLongValue(this.context, "tableId", this.table.getId());
                PreferenceUtil.setStringValue(this.context, "tableName", this.table.getName());
                PreferenceUtil.setStringValue(this.context, "tableIndex", etIndex.getText().toString());
                callOnclick.confirm(this.store.getId(),this.store.getName(),this.table.getId(),this.table.getName(),etIndex.getText().toString());

                MqttManager.getInstance().initStoreInfo();
                dismiss();
            }


        });

        sp_table.setAdapter(tableAdapter);

        sp_store.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each store selection triggers a fresh table request for that store's id.
                store = storeList.get(position);
                getTableList(storeList.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_table.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                table = tableList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // These are read when the dialog is first created, which super.show() does before any
        // reply is handled, so show() and getTableList can match against them.
        this.storeName = PreferenceUtil.getStringValue(this.context,"storeName",null);
        this.tableName = PreferenceUtil.getStringValue(this.context,"tableName",null);
        this.tableIndex = PreferenceUtil.getStringValue(this.context,"tableIndex",null);

        if(this.tableIndex != null){
            etIndex.setText(this.tableIndex);
        }
    }

    @Override
    public void show(){
        super.show();
        // The list is requested again on every show, replacing the previous store list and
        // adapter.
        MqttManager.getInstance().getStoreList(list->{
            context.runOnUiThread(()->{
                // An empty reply leaves the store spinner and storeList as they were.
                if(list.length()==0){
                    return;
                }
                StoreTable store;
                int storeSelection= 0;
                this.storeList = new ArrayList<>();
                for(int i=0;i<list.length();i++){
                    try {
                        JSONObject jsonObject = list.getJSONObject(i);
                        String storeNameStr = jsonObject.getString("name");
                        store = new StoreTable(jsonObject.getLong("id"),storeNameStr);
                        this.storeList.add(store);
                        // Stores are matched by saved name, not id, and with several equal names
                        // the last one wins. For saved name B and stores A, B, C, storeSelection
                        // becomes 1.
                        if(this.storeName != null && (this.storeName.equals(storeNameStr))){
                            storeSelection= i;
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends the whole update with an unchecked exception
                        // rather than being skipped.
                        throw new RuntimeException(e);
                    }
                }
                this.storeAdapter = new StoreTableAdapter(context,storeList);
                sp_store.setAdapter(this.storeAdapter);
                // Index 0 is skipped since a new adapter already shows its first item, so no match
                // and a match at 0 end up the same.
                if(storeSelection!=0){
                    sp_store.setSelection(storeSelection);
                }
            });
        });
    }

    private void getTableList(Long storeId){

        MqttManager.getInstance().getTableList(storeId,list->{
            context.runOnUiThread(()->{

                // An empty reply clears the previous store's tables, so none of them is saved.
                if(list.length()==0){
                    this.table = null;
                    this.tableList = new ArrayList<>();
                    tableAdapter = new StoreTableAdapter(context,this.tableList);
                    sp_table.setAdapter(tableAdapter);
                    return;
                }
                int tableSelection= 0;
                this.tableList = new ArrayList<>();
                for(int i=0;i<list.length();i++){
                    try {
                        JSONObject jsonObject = list.getJSONObject(i);
                        String tableNameStr = jsonObject.getString("name");
                        // The saved table name is matched against the tables of whichever store is
                        // selected, with the last match winning, as for stores.
                        if(this.tableName != null && (this.tableName.equals(tableNameStr))){
                            tableSelection= i;
                        }
                        this.tableList.add(new StoreTable(jsonObject.getLong("id"),tableNameStr));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                tableAdapter = new StoreTableAdapter(context,this.tableList);
                sp_table.setAdapter(tableAdapter);
                if(tableSelection!=0){
                    sp_table.setSelection(tableSelection);
                }
            });
        });


    }

    /**
     * On confirm it receives the saved store id, store name, table id, table name and raw index
     * text; on cancel it gets a plain call.
     */
    public interface CallOnclick{
        void confirm(Long storeId, String storeName, Long tableId, String tableName, String tableIndex);
        void cancel();
    }

    /**
     * Reacts only to the view with id tv_password_cancel, reporting cancel without dismissing;
     * other ids do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_password_cancel) {
            callOnclick.cancel();
        }
    }
}
