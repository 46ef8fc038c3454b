/*
 * Data binding mapper for the app module that registers no layouts of its own: layout lookups by
 * tag yield 0, binding requests yield null, and the only BR id known is 0 as "_all". Real binding
 * work is left to the library's base adapters mapper returned from collectDependencies, which the
 * data binding runtime consults alongside this one.
 */
package midavia.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {

    public AppDataBinderMapper() {
    }

    /**
     * The nested holder class keeps the empty tag-to-layout map uninitialised until the first
     * getLayoutId call touches it.
     */
    private static class LayoutIdHolder {
        static final HashMap<String, Integer> layoutIds = new HashMap(0);
    }

    private static class BrIdHolder {

        static final SparseArray<String> brIds = new SparseArray(1);

        static {
            brIds.put(0, "_all");
        }
    }

    /**
     * A layout id mapped to a nonzero type would require the view to carry a tag; an id absent
     * from the table reads as 0 and demands none.
     */
    private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);


    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList(1);
        result.add(new DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get yields null for any id other than 0.
        return BrIdHolder.brIds.get(localId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int locType = tagRequiredLayouts.get(layoutId, 0);
        if (locType > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        } else {
            return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views != null && views.length != 0) {
            int locType = tagRequiredLayouts.get(layoutId, 0);
            if (locType > 0 && views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) return 0;
        Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
        return tmpVal != null ? tmpVal.intValue() : 0;
    }
}
