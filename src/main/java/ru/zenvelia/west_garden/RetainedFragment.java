package ru.zenvelia.west_garden;

import android.app.Fragment;
import android.os.Bundle;

// Holds MainActivity's page state while the activity is re-created on configuration changes
public class RetainedFragment extends Fragment {

    /**
     * Null until setData() is called.
     */
    private MyDataObject data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    public void setData(MyDataObject data) {
        this.data = data;
    }

    public MyDataObject getData() {
        return data;
    }
}
