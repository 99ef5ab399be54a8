/*
 * Inflates the chapter payment layout, finds its ticket, count and pay text views and reads the
 * current user from LoginManager at construction. setupListeners attaches nothing, so the views
 * show only what the layout itself defines and nothing here responds to taps.
 */
package com.seldelin.read.adam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldelin.read.R;
import com.seldelin.read.account.LoginManager;
import com.seldelin.read.model.MissUser;

public class ReadPayView extends RelativeLayout {
  private Context context;
  private MissUser user; // 用户实体信息
  private TextView ticketNumText;
  private TextView ticketCountText;
  private TextView dianNumText;
  private TextView payButton; // 支付按钮

  public ReadPayView(Context context) {
    this(context, null);
  }
  public ReadPayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public ReadPayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initView();
  }

  private void initView() {
    findViews();
    loadUser();
    setupListeners();
  }

  private void findViews(){
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.chap_pay_pop, this);
    ticketNumText = (TextView) findViewById(R.id.chap_num_tickets);
    ticketCountText = (TextView) findViewById(R.id.tcikets_quan_num);
    dianNumText = (TextView) findViewById(R.id.tickets_dian_num);
    payButton = (TextView) findViewById(R.id.btn_pay_chap);
  }

  private void loadUser(){
    // The user is read once, so logins or VIP changes after construction do not update this field.
    user = LoginManager.getUser();
  }

  private void setupListeners(){

  }
}
