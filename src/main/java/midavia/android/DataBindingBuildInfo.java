/*
 * Marker class annotated for the data binding build; it holds no logic.
 */
package midavia.android;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingBuildInfo {
    public DataBindingBuildInfo() {
    }
}
