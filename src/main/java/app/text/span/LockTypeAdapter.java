package app.text.span;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// Spinner adapter for the lock type / time format lists (style 0) and the security questions (style 1)
public class LockTypeAdapter extends ArrayAdapter<String> {

    public LockTypeAdapter(Context context, ArrayList<String> items, int style) {
        super(context, style == 0 ? android.R.layout.simple_spinner_item : android.R.layout.simple_dropdown_item_1line, items);
    }
}
