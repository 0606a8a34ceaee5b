// Stand-in for androidx.viewbinding.ViewBinding (served only by Google's Maven repository):
// the one member the generated binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
