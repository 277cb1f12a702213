/*
 * Checks that MyJsonArrayRequest hands a JSON array to its success listener and turns a reply that
 * is not an array into a Volley ParseError.
 */
package com.example.administrator.ypmedicalbox;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.administrator.ypmedicalbox.JsonArrayRequest.MyJsonArrayRequest;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JsonArrayRequestTest extends AppTestBase {

    @Test
    public void parsesArrayAndReportsNonArrayAsParseError() throws Exception {
        loggedInWithBox();
        call("POST", "medicines/7/", "{\"MedicineName\":\"阿司匹林\",\"Number\":30,\"State\":\"有效\",\"UserId\":1}");
        RequestQueue queue = Volley.newRequestQueue(app);
        final JSONArray[] array = new JSONArray[1];
        final VolleyError[] error = new VolleyError[1];
        // Takes the id of the first inventory row, which the medicine POST above has created.
        int id = server.inventory.keySet().iterator().next();
        queue.add(new MyJsonArrayRequest(Request.Method.PUT, Constant.getIP() + "inventory/" + id,
                "{\"Id\":" + id + ",\"Number\":12}", null, e -> error[0] = e));
        // The PUT reply is not an array, so only the error listener fires; the GET is queued after
        // that error arrives, so the update of Number to 12 is already stored when the array is
        // read.
        waitFor(() -> error[0] != null);
        queue.add(new MyJsonArrayRequest(Request.Method.GET, Constant.getIP() + "inventory/7/", null,
                response -> array[0] = response, e -> error[0] = e));
        waitFor(() -> array[0] != null);
        assertEquals(12, array[0].getJSONObject(0).getInt("Number"));
        assertTrue(error[0] instanceof com.android.volley.ParseError);
    }
}
