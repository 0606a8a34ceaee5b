/*
 * Looks up a fixed set of buttons and text views in a view tree by resource id and holds them in
 * public fields, so callers reach each view without their own lookups. Both inflate overloads
 * build the tree from the activity_main layout and pass its root to bind, which is the only place
 * an instance is made. bind checks each view in turn and throws as soon as one is missing, so a
 * returned binding always has every field set. The fields are final and set once, so a binding
 * stays tied to the one tree it was built from.
 */
package br.com.pelveno.d2m_lanchnt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelveno.d2m_lanchnt.R;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Same object that was passed to bind, kept as ConstraintLayout because bind casts it before
     * construction; getRoot hands it back unchanged.
     */
    private final ConstraintLayout rootView;
    /**
     * Each public view field is a child of rootView found by its id in bind; none can be null,
     * since bind refuses to build a binding while any lookup returned null.
     */
    public final Button btnBatata;
    public final Button btnBatata2;
    public final Button btnEncerra;
    public final Button btnLanche;
    public final Button btnLanche2;
    public final Button btnNuggets;
    public final Button btnNuggets2;
    public final Button btnRefri;
    public final Button btnRefri2;
    public final Button btnSorvete;
    public final Button btnSorvete2;
    public final Button btnSuco;
    public final Button btnSuco2;
    public final Button btnTorta;
    public final Button btnTorta2;
    public final Button btnVolta;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView txtBatata;
    public final TextView txtItens;
    public final TextView txtLanche;
    public final TextView txtNug;
    public final TextView txtRefri;
    public final TextView txtSorvete;
    public final TextView txtSuco;
    public final TextView txtTorta;
    public final TextView txtValor;
    /**
     * Private so that bind is the only caller; this keeps the non-null guarantee on every field,
     * which a public constructor would let callers skip.
     */
    private ActivityMainBinding(ConstraintLayout rootView, Button btnBatata, Button btnBatata2,
            Button btnEncerra, Button btnLanche, Button btnLanche2, Button btnNuggets,
            Button btnNuggets2, Button btnRefri, Button btnRefri2, Button btnSorvete,
            Button btnSorvete2, Button btnSuco, Button btnSuco2, Button btnTorta, Button btnTorta2,
            Button btnVolta, TextView textView2, TextView textView3, TextView txtBatata,
            TextView txtItens, TextView txtLanche, TextView txtNug, TextView txtRefri,
            TextView txtSorvete, TextView txtSuco, TextView txtTorta, TextView txtValor) {
        this.rootView = rootView;
        this.btnBatata = btnBatata;
        this.btnBatata2 = btnBatata2;
        this.btnEncerra = btnEncerra;
        this.btnLanche = btnLanche;
        this.btnLanche2 = btnLanche2;
        this.btnNuggets = btnNuggets;
        this.btnNuggets2 = btnNuggets2;
        this.btnRefri = btnRefri;
        this.btnRefri2 = btnRefri2;
        this.btnSorvete = btnSorvete;
        this.btnSorvete2 = btnSorvete2;
        this.btnSuco = btnSuco;
        this.btnSuco2 = btnSuco2;
        this.btnTorta = btnTorta;
        this.btnTorta2 = btnTorta2;
        this.btnVolta = btnVolta;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.txtBatata = txtBatata;
        this.txtItens = txtItens;
        this.txtLanche = txtLanche;
        this.txtNug = txtNug;
        this.txtRefri = txtRefri;
        this.txtSorvete = txtSorvete;
        this.txtSuco = txtSuco;
        this.txtTorta = txtTorta;
        this.txtValor = txtValor;
    }

    /**
     * Returns the tree's root, typically the view an activity passes to setContentView after
     * inflating.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Calls the three-argument overload with no parent and no attach, so the root gets no layout
     * params from a parent.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while telling the inflater not to attach lets it derive layout params
        // from parent, yet still returns the layout's own root instead of parent, which bind
        // needs.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null, or addView fails with a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Attaching first and binding second means a missing view throws only after the root has
        // already been added to parent.
        return bind(root);
    }

    /**
     * Works on any tree, not just one built by inflate, as long as it holds all 27 ids; lookups
     * run in field order, buttons first, then text views.
     */
    public static ActivityMainBinding bind(View rootView) {
        // Leaves the block at the first missing view, with id holding that view's id.
        int id;
        // The labeled block acts as a jump target: every failed lookup breaks here and falls
        // through to the throw below, so no nested ifs or flags are needed.
        missingId: {
            // id is written before each lookup rather than after, so at a break it still holds the
            // id that just failed.
            id = R.id.btnBatata;
            Button btnBatata = ViewBindings.findChildViewById(rootView, id);
            if (btnBatata == null) {
                break missingId;
            }

            id = R.id.btnBatata2;
            Button btnBatata2 = ViewBindings.findChildViewById(rootView, id);
            if (btnBatata2 == null) {
                break missingId;
            }

            id = R.id.btnEncerra;
            Button btnEncerra = ViewBindings.findChildViewById(rootView, id);
            if (btnEncerra == null) {
                break missingId;
            }

            id = R.id.btnLanche;
            Button btnLanche = ViewBindings.findChildViewById(rootView, id);
            if (btnLanche == null) {
                break missingId;
            }

            id = R.id.btnLanche2;
            Button btnLanche2 = ViewBindings.findChildViewById(rootView, id);
            if (btnLanche2 == null) {
                break missingId;
            }

            id = R.id.btnNuggets;
            Button btnNuggets = ViewBindings.findChildViewById(rootView, id);
            if (btnNuggets == null) {
                break missingId;
            }

            id = R.id.btnNuggets2;
            Button btnNuggets2 = ViewBindings.findChildViewById(rootView, id);
            if (btnNuggets2 == null) {
                break missingId;
            }

            id = R.id.btnRefri;
            Button btnRefri = ViewBindings.findChildViewById(rootView, id);
            if (btnRefri == null) {
                break missingId;
            }

            id = R.id.btnRefri2;
            Button btnRefri2 = ViewBindings.findChildViewById(rootView, id);
            if (btnRefri2 == null) {
                break missingId;
            }

            id = R.id.btnSorvete;
            Button btnSorvete = ViewBindings.findChildViewById(rootView, id);
            if (btnSorvete == null) {
                break missingId;
            }

            id = R.id.btnSorvete2;
            Button btnSorvete2 = ViewBindings.findChildViewById(rootView, id);
            if (btnSorvete2 == null) {
                break missingId;
            }

            id = R.id.btnSuco;
            Button btnSuco = ViewBindings.findChildViewById(rootView, id);
            if (btnSuco == null) {
                break missingId;
            }

            id = R.id.btnSuco2;
            Button btnSuco2 = ViewBindings.findChildViewById(rootView, id);
            if (btnSuco2 == null) {
                break missingId;
            }

            id = R.id.btnTorta;
            Button btnTorta = ViewBindings.findChildViewById(rootView, id);
            if (btnTorta == null) {
                break missingId;
            }

            id = R.id.btnTorta2;
            Button btnTorta2 = ViewBindings.findChildViewById(rootView, id);
            if (btnTorta2 == null) {
                break missingId;
            }

            id = R.id.btnVolta;
            Button btnVolta = ViewBindings.findChildViewById(rootView, id);
            if (btnVolta == null) {
                break missingId;
            }

            // The lookup's generic result is cast to the declared type on assignment, so a view
            // with this id that is not a TextView fails with a ClassCastException rather than a
            // null.
            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.txtBatata;
            TextView txtBatata = ViewBindings.findChildViewById(rootView, id);
            if (txtBatata == null) {
                break missingId;
            }

            id = R.id.txtItens;
            TextView txtItens = ViewBindings.findChildViewById(rootView, id);
            if (txtItens == null) {
                break missingId;
            }

            id = R.id.txtLanche;
            TextView txtLanche = ViewBindings.findChildViewById(rootView, id);
            if (txtLanche == null) {
                break missingId;
            }

            id = R.id.txtNug;
            TextView txtNug = ViewBindings.findChildViewById(rootView, id);
            if (txtNug == null) {
                break missingId;
            }

            id = R.id.txtRefri;
            TextView txtRefri = ViewBindings.findChildViewById(rootView, id);
            if (txtRefri == null) {
                break missingId;
            }

            id = R.id.txtSorvete;
            TextView txtSorvete = ViewBindings.findChildViewById(rootView, id);
            if (txtSorvete == null) {
                break missingId;
            }

            id = R.id.txtSuco;
            TextView txtSuco = ViewBindings.findChildViewById(rootView, id);
            if (txtSuco == null) {
                break missingId;
            }

            id = R.id.txtTorta;
            TextView txtTorta = ViewBindings.findChildViewById(rootView, id);
            if (txtTorta == null) {
                break missingId;
            }

            // Last of the 27 checks; only when it passes does control reach the constructor call.
            id = R.id.txtValor;
            TextView txtValor = ViewBindings.findChildViewById(rootView, id);
            if (txtValor == null) {
                break missingId;
            }

            // Reached only after all lookups succeed; the cast requires the root of the tree to be
            // a ConstraintLayout, otherwise a ClassCastException is thrown here.
            return new ActivityMainBinding((ConstraintLayout) rootView, btnBatata, btnBatata2,
                    btnEncerra, btnLanche, btnLanche2, btnNuggets, btnNuggets2, btnRefri,
                    btnRefri2, btnSorvete, btnSorvete2, btnSuco, btnSuco2, btnTorta, btnTorta2,
                    btnVolta, textView2, textView3, txtBatata, txtItens, txtLanche, txtNug, txtRefri,
                    txtSorvete, txtSuco, txtTorta, txtValor);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // package:type/entry name, so the message reads like the layout's id rather than a raw
        // number. If btnVolta and txtValor were both absent, only btnVolta's name would appear,
        // because its check runs first.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here makes a missing view show up at bind time, with its name, instead of as a
        // later null dereference in code using the fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
