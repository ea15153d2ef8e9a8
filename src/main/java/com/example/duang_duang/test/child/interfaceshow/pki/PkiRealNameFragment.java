/*
 * Builds a screen with a name field, an ID-number field and a query button from the
 * activity_realname layout. onCreateView inflates the layout, then initView binds the three
 * widgets to fields, then initClick attaches a listener to the button. Each method first reads the
 * shared static $change and, when it is set, hands the whole call to it instead of running its own
 * body.
 */
package com.example.duang_duang.test.child.interfaceshow.pki;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.tools.fd.runtime.IncrementalChange;
import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

public class PkiRealNameFragment extends BaseFragment{
    // Instant Run hook: when set, calls are routed to the swapped-in implementation
    public static transient volatile IncrementalChange $change;
    public EditText realnameText;  //姓名
    public EditText realnameIdunm; //身份证号
    public Button realnameBtn; //查询实名制
    public PkiRealNameFragment(){
        IncrementalChange change = $change;
        if (change != null) {
            change.access$dispatch("init$body.(Lcom/example/duang_duang/test/child/interfaceshow/pki/PkiRealNameFragment;)V",
                    new Object[]{this});
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Object object=null;
        IncrementalChange change = $change;
        if (change != null) {
            object = change.access$dispatch("onCreateView.(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                    new Object[]{this, inflater, container, savedInstanceState});

        }else {
            // Inflated with a null parent, so the view is not attached here; the returned view is
            // what the fragment shows.
            object = LayoutInflater.from(getActivity())
                    .inflate(R.layout.activity_realname, null);
            // initView must run before initClick, because initClick dereferences realnameBtn,
            // which initView assigns; in the reverse order the button field would still be null.
            initView((View) object);
            initClick((View) object);
        }


        // On the dispatch path the returned object is cast to View, so it must be a View or null.
        return (View) object;
    }


    public void initView(View v){
        IncrementalChange change = $change;
        if (change != null) {
            change.access$dispatch("initView.(Landroid/view/View;)V", new Object[]{this, v});
        }else {
            // findViewById returns null for an id absent from the inflated layout, so a field can
            // end up null.
            realnameText = (EditText) v.findViewById(R.id.realname_text);
            realnameIdunm = (EditText) v.findViewById(R.id.realname_idunm);
            realnameBtn = (Button) v.findViewById(R.id.realname_btn_one);
        }
    }

    public void initClick( View v){

        IncrementalChange change = $change;
        if (change != null) {
            change.access$dispatch("initClick.(Landroid/view/View;)V", new Object[]{this, v});
        }else {
            // Each call sets a new listener built with this fragment, replacing any listener
            // already on the button.
            realnameBtn.setOnClickListener(new PkiRealNameFragmentClosure(this));
        }
    }
}
