package com.renretia.apps.footballplus.sliding;

/**
 * One tab of a pager: its title and the data package (with extra query parameters) its page
 * loads. An empty package id leaves the choice to the pager adapter.
 */
public class ViewPagerItem {

    private final int _position;
    private final String _title;
    private final String _packageId;
    private final String _extras;

    public ViewPagerItem(int position, String title, String packageId, String extras) {
        _position = position;
        _title = title;
        _packageId = packageId;
        _extras = extras;
    }

    public int getPosition() {
        return _position;
    }

    public String getTitle() {
        return _title;
    }

    public String getPackageId() {
        return _packageId;
    }

    public String getExtras() {
        return _extras;
    }
}
