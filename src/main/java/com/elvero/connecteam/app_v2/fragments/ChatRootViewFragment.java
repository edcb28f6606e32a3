package com.elvero.connecteam.app_v2.fragments;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A chat (conversation list or one conversation, as its data says), as a screen or a page on top of one.
 */
public class ChatRootViewFragment extends ToolbarEnabledFragment {

    @Override
    protected String getModuleName() {
        return "ChatRootView";
    }

    @Override
    public HashMap<String, Object> getPageData() {
        return (HashMap<String, Object>) getArguments().getSerializable("data");
    }

    public static ChatRootViewFragment newInstance(HashMap<String, Object> data) {
        ChatRootViewFragment fragment = new ChatRootViewFragment();
        Bundle args = new Bundle();
        // Stored as Serializable, so every map value must be serializable when the arguments are
        // saved.
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }
}
