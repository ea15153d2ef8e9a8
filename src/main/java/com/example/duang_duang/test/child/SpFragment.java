/*
 * Shows three tick images as a single-choice selector, with a button that moves on to the next
 * step. Tapping an image sets flag to 1 and stores its 1-based position in imgSelect. It also
 * swaps the images so only the tapped one shows the "yes" tick. The button reads that shared
 * state: with nothing chosen it shows a toast, otherwise it passes the position to a new
 * SpTwoFragment shown in fl_content. init must run before initClick, because initClick uses the
 * button that init finds.
 */
package com.example.duang_duang.test.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.duang_duang.test.BaseFragment;
import com.example.duang_duang.test.R;

import java.util.ArrayList;
import java.util.List;

public class SpFragment extends BaseFragment implements View.OnClickListener {
    public ImageView img1, img2, img3;
    public List<ImageView> imgList;
    public Button spBtn;

    public int imgSelect;
    public int flag = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sp, container, false);
        init(view);
        initClick();

        // A new view starts with nothing chosen, so the button shows the toast until an image is
        // tapped again, even though imgSelect keeps its old value.
        flag = 0;
        return view;
    }

    public void init(View view) {
        img1 = (ImageView) view.findViewById(R.id.collection_all_tick_img_1);
        img2 = (ImageView) view.findViewById(R.id.collection_all_tick_img_2);
        img3 = (ImageView) view.findViewById(R.id.collection_all_tick_img_3);
        spBtn = (Button) view.findViewById(R.id.sp_btn);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);

        // The order added here fixes each image's position: img1 is 1, img2 is 2 and img3 is 3.
        imgList = new ArrayList<>();
        imgList.add(img1);
        imgList.add(img2);
        imgList.add(img3);
    }

    public void initClick() {
        spBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only 0 and 1 are handled; any other flag value does nothing.
                switch (flag) {
                    case 0:
                        Toast.makeText(getActivity(), "您还未选中", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        switch (imgSelect) {
                            case 1:
                            case 2:
                            case 3:
                                SpTwoFragment spTwoFragment = new SpTwoFragment();
                                Bundle bundle = new Bundle();
                                // The position goes as a string, for example "2" for the second
                                // image.
                                bundle.putString("img_select", String.valueOf(imgSelect));
                                spTwoFragment.setArguments(bundle);
                                spTwoFragment.commitFragment(getFragmentManager(), R.id.fl_content, true);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 设置可选效果
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        flag = 1;
        int i = 0;
        for (ImageView img : imgList) {
            // Counting before the id check makes positions 1-based, so a tap on img2 finds i at 2
            // when the ids match.
            i++;
            if (img.getId() == view.getId()) {
                imgSelect = i;//获取选择的图片位置
                img.setImageResource(R.mipmap.collection_all_tick_yes);
            } else {
                img.setImageResource(R.mipmap.collection_all_tick_no);
            }
        }
    }

}
