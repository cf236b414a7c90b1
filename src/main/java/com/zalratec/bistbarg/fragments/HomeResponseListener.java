/*
 * Receives a successful home response from Volley, hides the home progress bar and passes the JSON
 * to HomeFragment.parseHomeJson. That method rebuilds the grid and caches the JSON.
 */
package com.zalratec.bistbarg.fragments;

import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

class HomeResponseListener implements Response.Listener<JSONObject> {

    final HomeFragment homeFragment;

    HomeResponseListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleHomeResponse(response);
    }

    public void handleHomeResponse(JSONObject response){

        // Hide progress bar
        homeFragment.homeProgress.setVisibility(View.INVISIBLE);

        // Process the response
        homeFragment.parseHomeJson(response);
    }
}
