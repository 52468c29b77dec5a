/*
 * Shows the answer to one wallet FAQ topic, chosen by an integer type read from the launch bundle.
 * readIntentArgs stores the type, and bindViews then picks the title and text for it, so the
 * bundle must be read first.
 */
package com.calnonia.ismpbc.wallet.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

/**
 * 常见问题----回答
 */

public class WalletFaqDetailAct extends BaseActivity {

    /**
     * 0 explains the bean currency, 1 the coin currency, 2 recharging and 3 settlement; defaults
     * to 0.
     */
    private int type;


    @SuppressLint("SetTextI18n")
    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        TextView tvTitle = findView(R.id.tv_faq_title);
        TextView tvContent = findView(R.id.tv_faq_content);
        TextView tvTitle1 = findView(R.id.tv_faq_title1);
        TextView tvContent1 = findView(R.id.tv_faq_content1);
        // Only the settlement answer has a second title and paragraph, for WeChat after Alipay, so
        // the extra views are revealed just for type 3.
        if (type == 3) {
            tvTitle1.setVisibility(View.VISIBLE);
            tvContent1.setVisibility(View.VISIBLE);
        }
        // A type outside 0 to 3 matches no case and leaves the title and texts as the layout
        // defines them.
        switch (type) {
            case 0:
                topbar.setTitle("什么是云桥豆");
                tvTitle.setText("什么是云桥豆？");
                tvContent.setText("“云桥豆”是平台向你提供的用于在本平台进行相关消费的虚拟货币，您可以用“云桥豆”自由购买相关服务，但是“云桥豆”不能兑换人民币，您应根据自己的时间需求购买相应的“云桥豆”");
                break;
            case 1:
                topbar.setTitle("什么是云桥币");
                tvTitle.setText("什么是云桥币？");
                tvContent.setText("云桥币是由用户本人设置加粉丝好友的条件,他人申请加“我”为粉丝好友所支付的云桥豆折算。基于用户对平台的贡献,平台会根据相应规则，奖励用户云桥币。参与官方活动也可获得其他云桥币。");
                break;
            case 2:
                topbar.setTitle("如何充值");
                tvTitle.setText("如何充值？");
                tvContent.setText("打开「我」- 「钱包」进入云桥豆界面，选择充值档位，即可充值云桥豆。");
                break;
            case 3:
                topbar.setTitle("如何结算");
                tvTitle.setText("支付宝结算");
                tvContent.setText("打开「我」- 「钱包」进入云桥币界面，选择「结算云桥币」（需要实名认证），选择「使用支付宝结算云桥币」开通你的支付宝账户后，就可结算到你的支付宝了。");
                tvTitle1.setText("微信结算");
                tvContent1.setText("根据提示打开微信搜索并关注公众号“云桥”，并复制链接粘贴到公众号内，点击该链接，绑定云桥号后返回云桥即可进行结算。");
                break;
        }
    }


    @Override
    protected void readIntentArgs(Bundle bundle) {
        if (bundle != null) {
            // A bundle without the type key gives 0, so the first topic is shown.
            type = bundle.getInt("type");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wallet_faq_detail;
    }
}
