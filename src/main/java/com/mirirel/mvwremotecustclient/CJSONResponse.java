/*
 * Extends CResponse with a parsed JSON body, which is null until one is set.
 */
package com.mirirel.mvwremotecustclient;

import org.json.JSONObject;

public class CJSONResponse extends CResponse  {

    JSONObject jsonResponse;

    CJSONResponse() {
        super();

        jsonResponse = null;

        return;
    }

}
