/*
 * Shows an FAQ's content in a scrolling text view and its title in the container header, both read
 * from the FAQInfo in the arguments.
 */
package com.syvitia.crm.module.faq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;
import com.syvitia.crm.model.faq.bean.FAQInfo;

/**
 * One FAQ's answer (argument "faq_info").
 */
public class FAQDetailFragment extends IGGBaseMenuFragment {

    /**
     * Read again on every call; the arguments must be set and hold a FAQInfo under "faq_info", or
     * both onCreateView and getTitle fail.
     */
    private FAQInfo info() {
        return (FAQInfo) getArguments().getSerializable("faq_info");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        TextView content = new TextView(getContext());
        // The padding is in pixels.
        content.setPadding(24, 24, 24, 24);
        content.setText(info().getContent());
        scroll.addView(content);
        return scroll;
    }

    @Override
    public String getTitle() {
        return info().getTitle();
    }

    @Override
    public View getMenuView() {
        return null;
    }
}
