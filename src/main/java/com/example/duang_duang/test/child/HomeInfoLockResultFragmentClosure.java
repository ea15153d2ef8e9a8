/*
 * Click handler that, on each click, commits a new HomeFragment into the fl_content container
 * through the held result fragment's fragment manager.
 */
package com.example.duang_duang.test.child;

import android.view.View;

import com.example.duang_duang.test.HomeFragment;
import com.example.duang_duang.test.R;

public class HomeInfoLockResultFragmentClosure
  implements View.OnClickListener
{
  public final HomeInfoLockResultFragment resultFragment;

  public HomeInfoLockResultFragmentClosure(HomeInfoLockResultFragment resultFragment)
  {
    this.resultFragment = resultFragment;
  }
  
  public void onClick(View view)
  {
    // The manager is fetched at click time, not stored, so it reflects the fragment's current
    // attachment.
    new HomeFragment().commitFragment(this.resultFragment.getFragmentManager(), R.id.fl_content, true);
  }
}
