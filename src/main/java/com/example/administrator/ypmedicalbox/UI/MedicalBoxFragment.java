/*
 * Shows the stock and status of the selected medical box and lets the user edit them through a
 * REST server reached with Volley. getServer fetches the inventory list and the box info for
 * Constant.BoxId, and paresRest and paresBoxInfo fill the list and the text views from the
 * replies. The box-name button fetches the user's bound boxes for a picker that switches
 * Constant.BoxId, saves it and reloads, and leaving the name field sends a rename. Tapping a row
 * opens an edit dialog whose update or delete request, on an OK reply, sends the stored inventory
 * request again to refresh. While Constant.BoxId equals the demo id, the buttons and row actions
 * show a binding dialog instead.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.Adapter.RestMedicineAdapter;
import com.example.administrator.ypmedicalbox.Bean.AddMedicine;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalBoxFragment extends Fragment {

    ImageView imageAddMedicine;
    ListView listMedicine;
    /**
     * Set only by paresRest, and read by the change and delete dialogs to turn a row position into
     * its inventory item, so those dialogs see the items of the last parsed reply.
     */
    RestMedicineAdapter medicineAdapter;
    TextView tv_version;
    TextView tv_id;
    TextView tv_battery;
    TextView tv_state;
    EditText et_box_name;
    Button bnt_box_name;
    RequestQueue queue;
    /**
     * Kept as a field so updateInventory and deleteInventory can send the last inventory request
     * built by getServer again; its URL holds the box id that was current when getServer built it.
     */
    JsonArrayRequest medicineRequest;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is passed on to the dialogs, which look up the item in
            // medicineAdapter at that position.
            showSelectDialog(position);
            Tools.postAppOperation(getActivity(), Constant.UserId,
                    "Click", "", "listMedicine", "androidMarket", Constant.SERVER_TOKEN);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The demo box is checked before the view id, so both buttons show the binding prompt
            // rather than acting until a real box is bound.
            if (TextUtils.equals(Constant.BoxId, Constant.BoxId_demo)) {
                BindingDialog bindingDialog = new BindingDialog(getActivity());
                bindingDialog.show();
                bindingDialog.setTitle(getResources().getString(R.string.bind_first));
            } else {
                switch (v.getId()) {
                    case R.id.add_medicine:
                        Intent addMedicineIntent = new Intent(getActivity(), AddMedicineActivity.class);
                        startActivity(addMedicineIntent);
                        break;
                    case R.id.box_name:
                        Tools.postAppOperation(getActivity(), Constant.UserId,
                                "Click", "", "switchBoxNameButton", "androidMarket", Constant.SERVER_TOKEN);
                        // The switch dialog only appears once the list of bound boxes arrives;
                        // with no reply nothing is shown.
                        getBoxNameFromServer();
                        break;
                }
            }
        }


    };

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d("OnFocusChangeListener", String.valueOf(hasFocus));
            // Only losing focus sends the rename, so a name is sent once when the user leaves the
            // field, trimmed of outer spaces; an emptied field is sent as an empty name.
            if (!hasFocus) {
                String BoxName = et_box_name.getText().toString().trim();
                putBoxName(BoxName);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicalbox, null);
        imageAddMedicine = (ImageView) view.findViewById(R.id.add_medicine);
        imageAddMedicine.setOnClickListener(clickListener);
        listMedicine = (ListView) view.findViewById(R.id.medicineType);
        listMedicine.setOnItemClickListener(itemClickListener);
        tv_version = (TextView) view.findViewById(R.id.version);
        tv_id = (TextView) view.findViewById(R.id.medicine_box_id);
        tv_battery = (TextView) view.findViewById(R.id.battery);
        tv_state = (TextView) view.findViewById(R.id.state);
        et_box_name = (EditText) view.findViewById(R.id.et_box_name);
        et_box_name.setOnFocusChangeListener(focusChangeListener);
        bnt_box_name = (Button) view.findViewById(R.id.box_name);
        bnt_box_name.setOnClickListener(clickListener);
        // The same queue serves every request here, and the requests tagged with this fragment are
        // the ones onStop cancels.
        queue = Tools.getQueue(getActivity());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment", "MedicineFragment.onStart");
        // A visible hint that comes before the view exists is loaded here.
        if (getUserVisibleHint()) {
            getServer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Replies that come after the tab has stopped are dropped; onStart loads again.
        queue.cancelAll(this);
    }

    /**
     * Reloads inventory and box info each time the fragment becomes visible, so switching back to
     * it always refreshes; before the fragment has started, onStart loads instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            getServer();
        }
    }

    /**
     * Sends the edited name as a PUT to the box endpoint with id, name and token; a success is
     * only logged, and the request carries no tag, so onStop does not cancel it.
     */
    private void putBoxName(String BoxName) {
        // The name belongs to the box shown beside it, which lags Constant.BoxId after a switch.
        String BoxId = tv_id.getText().toString();
        JSONObject object = new JSONObject();
        try {
            object.put("Id", BoxId);
            object.put("Name", BoxName);
            object.put("Token", Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest putBoxNameRequest = new JsonObjectRequest(Request.Method.PUT,
                Constant.getIP() + Constant.getBOX() + BoxId,
                object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A reply without a response field throws here and is only logged, the same as
                    // a reply other than OK.
                    if (TextUtils.equals(jsonObject.getString("response"), "OK")) {
                        Log.d("putBoxName", "putBoxName succeed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("putBoxName", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(putBoxNameRequest);
    }

    /**
     * Asks for every box bound to Constant.UserId and passes the array to paresBoxName, which
     * opens the switch dialog; an error is only logged.
     */
    private void getBoxNameFromServer() {
        JsonArrayRequest boxNameRequest = new JsonArrayRequest(Constant.getIP() + Constant.getBindings() +
                "user/" + Constant.UserId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                Log.d("Binding", jsonArray.toString());
                paresBoxName(jsonArray);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("MedicineBoxFragment", volleyError.getMessage(), volleyError);
            }
        });
        boxNameRequest.setTag(this);
        queue.add(boxNameRequest);
    }

    /**
     * Builds two GET requests for Constant.BoxId, one for the inventory array and one for the box
     * object, and queues both; their replies arrive independently, so the list and the info views
     * may update in either order.
     */
    private void getServer() {

        medicineRequest = new JsonArrayRequest(Constant.getIP() + Constant.getInventory() + Constant.BoxId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(final JSONArray jsonArray) {
                        Log.d("RestMedicine", jsonArray.toString());
                        paresRest(jsonArray);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // A failed inventory request replaces the list with an empty adapter, so rows from
                // an earlier box are not left on screen after a switch; medicineAdapter itself is
                // not replaced here.
                ArrayList<AddMedicine> rest=new ArrayList<AddMedicine>();
                listMedicine.setAdapter(new RestMedicineAdapter(getActivity(), R.layout.convertview_restmedicine,rest));

            }
        });
        JsonObjectRequest boxRequest = new JsonObjectRequest(Request.Method.GET,
                Constant.getIP() + Constant.getBoxes() + Constant.BoxId, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Only a non-null object is parsed; a null reply leaves the info views as they
                // were.
                if (jsonObject != null) {
                    Log.d("BoxInfo", jsonObject.toString());
                    paresBoxInfo(jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // Only the inventory request gets this fragment as tag, so cancelAll in onStop drops its
        // reply while the box-info request is left to finish.
        medicineRequest.setTag(this);
        queue.add(medicineRequest);
        queue.add(boxRequest);

    }

    /**
     * Builds the names shown in the picker and a map from name to box id. Names are map keys, so
     * with two boxes both named "A" (ids 1 and 2) the list holds "A" twice and both entries map to
     * id 2, the later one.
     */
    private void paresBoxName(JSONArray jsonArray) {
        final ArrayList<String> listBoxName = new ArrayList<>();
        final Map<String, String> map = new ArrayMap<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String BoxName = jsonObject.getString("Name");
                String BoxId = jsonObject.getString("Id");
                map.put(BoxName, BoxId);
                listBoxName.add(BoxName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showSwitchBoxDialog(listBoxName, map);
    }

    private void showSwitchBoxDialog(final ArrayList<String> listBoxName, final Map<String, String> map) {
        // The current box is preselected by its id.
        int checked = -1;
        for (int i = 0; i < listBoxName.size(); i++) {
            // With no match checked stays -1 and no item is preselected; if several names map to
            // the current id, the last of them is checked.
            if (TextUtils.equals(map.get(listBoxName.get(i)), Constant.BoxId)) checked = i;
        }

        new AlertDialog.Builder(getActivity()).setSingleChoiceItems(
                listBoxName.toArray(new String[listBoxName.size()]),
                checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same list the dialog was built from, so it picks that
                        // name's id through the map.
                        Constant.BoxId = map.get(listBoxName.get(which));
                        SharedPreferences share = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("BoxId", Constant.BoxId);
                        // apply writes in the background, while Constant.BoxId is already set in
                        // memory for the reload that follows.
                        editor.apply();
                        // Reloads inventory and box info for the new id; the id shown in tv_id,
                        // which putBoxName uses, changes only when the box-info reply arrives.
                        getServer();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Turns each inventory element into an AddMedicine holding its id, box id, medicine name and
     * count.
     */
    private void paresRest(JSONArray jsonArray) {
        ArrayList<AddMedicine> rest = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("Id");
                String BoxId = jsonObject.getString("BoxId");
                String medicine = jsonObject.getString("MedicineName");
                int number = jsonObject.getInt("Number");
                AddMedicine addMedicine = new AddMedicine();
                addMedicine.setMedicine(medicine);
                addMedicine.setNumber(number);
                addMedicine.setId(id);
                addMedicine.setBoxId(BoxId);
                rest.add(addMedicine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The adapter is set in finally, so a partly bad reply still shows the rows parsed
            // before the error: in a three-element array whose second element lacks Number, only
            // the first row appears.
            medicineAdapter = new RestMedicineAdapter(getActivity(), R.layout.convertview_restmedicine, rest);
            listMedicine.setAdapter(medicineAdapter);
        }

    }

    /**
     * All five fields are read before any view is set, so a reply missing any of them leaves every
     * view unchanged.
     */
    private void paresBoxInfo(JSONObject jsonObject) {
        try {
            String BoxId = jsonObject.getString("Id");
            String state = jsonObject.getString("State");
            int battery = jsonObject.getInt("Battery");
            String BoxName = jsonObject.getString("Name");
            int version = jsonObject.getInt("Version");
            tv_id.setText(BoxId);
            tv_version.setText(Integer.toString(version));
            tv_state.setText(state);
            et_box_name.setText(BoxName);
            // The battery value is shown as a level: above 70 high, 41 to 70 medium, 40 or below
            // low; for example 70 gives medium and 40 gives low.
            if (battery > 70) {
                tv_battery.setText("高");
            } else if (battery > 40) {
                tv_battery.setText("中");
            } else {
                tv_battery.setText("低");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an action menu for the tapped row; it lists a single modify entry, at index 0.
     */
    private void showSelectDialog(final int position) {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"修改"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The demo check is repeated at choice time, so the binding prompt
                        // replaces the edit dialog while the demo box is selected.
                        if (TextUtils.equals(Constant.BoxId, Constant.BoxId_demo)) {
                            BindingDialog bindingDialog = new BindingDialog(getActivity());
                            bindingDialog.show();
                            bindingDialog.setTitle(getResources().getString(R.string.bind_first));
                        } else {
                            switch (which) {
                                case 0:
                                    showChangeDialog(position);
                                    Tools.postAppOperation(getActivity(), Constant.UserId,
                                            "Click", "", "changeMedicineDialog", "androidMarket", Constant.SERVER_TOKEN);
                                    break;
                                case 1:
                                    showDeleteDialog(position);
                                    break;
                            }
                        }
                    }
                })
                .show();
    }

    private void showChangeDialog(final int position) {
        // The item comes from medicineAdapter at the tapped position, and its inventory id is what
        // the update request targets.
        final AddMedicine addMedicine = (AddMedicine) medicineAdapter.getItem(position);
        final int id = addMedicine.getId();
        String medicineName = addMedicine.getMedicine();
        final EditText editText = new EditText(getActivity());
        // The number keyboard keeps the input to digits, but the value can still be too large to
        // parse.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint("数量");

        new AlertDialog.Builder(getActivity())
                .setTitle("修改药品量")
                .setMessage(medicineName)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String sNumber = editText.getText().toString().trim();
                        if (sNumber.equals("")) {
                            editText.setHint("请输入要修改的数量");
                        } else {
                            int number;
                            try {
                                // A value beyond the int range, such as 99999999999, throws here
                                // and shows the failure toast without sending a request.
                                number = Integer.parseInt(sNumber);
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            updateInventory(id, number);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();


    }

    /**
     * Sends a PUT to the inventory endpoint for this id with the new count and token; on an OK
     * reply it shows a success toast and refreshes the list.
     */
    private void updateInventory(final int id, final int number) {
        JSONObject object = new JSONObject();
        try {
            object.put("Id", id);
            object.put("Number", number);
            object.put("Token", Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest updateInventoryRequest = new JsonObjectRequest(Request.Method.PUT,
                Constant.getIP() + Constant.getInventory() + id,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("updateInventoryRequest", response.toString());
                        try {
                            if (response.getString("response").equals("OK")) {
                                Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                                // Sends the stored inventory request again, which relies on
                                // getServer having built it, so the reload uses the box id from
                                // that build.
                                queue.add(medicineRequest);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                Log.e("updateInventoryRequest", error.getMessage(), error);
            }
        });
        updateInventoryRequest.setTag(this);
        queue.add(updateInventoryRequest);
    }

    /**
     * Asks for confirmation before deleting the tapped row's inventory item; only the delete
     * button sends the request.
     */
    private void showDeleteDialog(final int position) {
        final AddMedicine addMedicine = (AddMedicine) medicineAdapter.getItem(position);
        final int id = addMedicine.getId();

        new AlertDialog.Builder(getActivity())
                .setMessage("是否删除")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteInventory(id);
                    }
                })
                .show();

    }

    /**
     * Sends a DELETE to the inventory endpoint for this id; an error reply shows a failure toast
     * and is logged.
     */
    private void deleteInventory(final int id) {
        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.DELETE,
                Constant.getIP() + Constant.getInventory() + id,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("deleteInventory", jsonObject.toString());
                        try {
                            if (jsonObject.getString("response").equals("OK")) {
                                Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                // The list is emptied first, so the deleted row disappears even if
                                // the reload that follows fails or its reply is late.
                                listMedicine.setAdapter(new RestMedicineAdapter(getActivity(),
                                        R.layout.convertview_restmedicine, new ArrayList<AddMedicine>()));
                                queue.add(medicineRequest);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                Log.e("updateInventoryRequest", volleyError.getMessage(), volleyError);
            }
        });
        deleteRequest.setTag(this);
        queue.add(deleteRequest);
    }
}
