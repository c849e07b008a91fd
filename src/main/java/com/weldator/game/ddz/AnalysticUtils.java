/*
 * Builds the lookup table that maps analytics event names to four-digit event codes. setJsnevent
 * stores the JSONObject it receives as the jsnevent field and then writes each name/code pair
 * directly into that same object, so the caller's object and the field hold one shared, filled
 * table. Codes are assigned in insertion order from 0001 to 0126, each code used once. They are
 * stored as strings so their leading zeros survive. Until setJsnevent runs, the field holds only
 * the empty object created with the instance.
 */
package com.weldator.game.ddz;

import org.json.JSONObject;

public class AnalysticUtils {
    // 事件名到事件编号的映射
    JSONObject jsnevent = new JSONObject();

    /**
     * The field is assigned before any put, so a null argument is stored and then fails with a
     * NullPointerException on the first put. The throws clause covers the JSONException that
     * org.json's put declares; these calls use only non-null string keys and values.
     */
    public void setJsnevent(JSONObject jsnevent) throws Exception {
        this.jsnevent = jsnevent;
        // Codes are Strings rather than ints, so "0001" keeps its zero padding and a lookup
        // returns text, not the number 1.
        jsnevent.put("matchPrimary", "0001");    //初级场
        jsnevent.put("matchIntermediate", "0002");    //中级场
        jsnevent.put("matchAdvanced", "0003");    //高级场
        jsnevent.put("matchStandalone", "0004");    //单机场

        // Numbering runs on without gaps from one group to the next: ranking starts at 0005, right
        // after the last match entry.
        jsnevent.put("rankingTreasure", "0005");    //排行–财富
        jsnevent.put("rankingGlamor", "0006");    //排行–魅力
        jsnevent.put("rankingWinners", "0007");    //排行-赢家

        jsnevent.put("sceneHelp", "0008");    //场景 –帮助
        jsnevent.put("sceneSystem", "0009");    //场景 –系统设置
        jsnevent.put("sceneShop", "0010");    //场景 –商城

        jsnevent.put("sceneBuyGold", "0011");    //场景 –金币购买
        jsnevent.put("sceneBuyProp", "0012");    //场景 –道具购买

        // Login-method keys take 0013 to 0016; the loginWeibo key written here is written again
        // further down.
        jsnevent.put("loginGuest", "0013");    //登陆方式 –游客
        jsnevent.put("loginRenren", "0014");    //登陆方式 –人人
        jsnevent.put("loginTencent", "0015");    //登陆方式 –腾讯微博
        jsnevent.put("loginWeibo", "0016");    //登陆方式 –新浪微博

        // These two entries have no label; their codes 0017 and 0018 continue the sequence.
        jsnevent.put("buycardrecorder3", "0017");
        jsnevent.put("buycardrecorder10", "0018");
        //3打赏5金币
        jsnevent.put("buyparise5", "0019");
        jsnevent.put("buyegg1", "0020");
        //5打赏1金币
        jsnevent.put("buyparise1", "0021");
        //6去做任务
        jsnevent.put("gotoDoTask", "0022");
        // JSONObject.put replaces an existing value, so this second loginWeibo entry overwrites
        // the 0016 set above. After the method, loginWeibo maps to 0023 and no key maps to 0016,
        // which leaves the table with one key fewer than it has codes.
        jsnevent.put("loginWeibo", "0023");
        //8去做任务
        jsnevent.put("enterTaskInRoom", "0024");

        //rank
        //财富榜点击
        jsnevent.put("rankWealthClick", "0025");
        //消费榜点击
        jsnevent.put("rankPayClick", "0026");
        //冠军榜点击
        jsnevent.put("rankChampionClick", "0027");
        //话费榜点击
        jsnevent.put("rankFeeClick", "0028");
        //豪赢榜点击
        jsnevent.put("rankGetMoneyClick", "0029");
        //豪输榜点击
        jsnevent.put("rankLostMoneyClick", "0030");
        //充值按钮
        jsnevent.put("rankChargeButtonClick", "0031");

        //lobby
        //添加金币
        jsnevent.put("lobbyStartAddGold", "0032");
        //我的中心
        jsnevent.put("lobbyStartMyCenter", "0033");
        //通告栏
        jsnevent.put("lobbyStartNotice", "0034");
        //意见反馈
        jsnevent.put("lobbyStartFeedback", "0035");
        //帮助
        jsnevent.put("lobbyStartHelp", "0036");
        // Setting has no label comment, but its code 0037 still sits in sequence between help
        // (0036) and recommend (0038).
        jsnevent.put("lobbyStartSetting", "0037");
        //推荐有礼
        jsnevent.put("lobbyStartRecommend", "0038");
        //每日更新
        jsnevent.put("lobbyStartUpdate", "0039");
        //VIP商场
        jsnevent.put("lobbyStartVipShop", "0040");
        //商场
        jsnevent.put("lobbyStartStore", "0041");
        //每日任务
        jsnevent.put("lobbyStartDailyTask", "0042");
        //免费领金币
        jsnevent.put("lobbyStartFreeGetGold", "0043");
        //话费领取
        jsnevent.put("lobbyStartTelFee", "0044");
        //榜单
        jsnevent.put("lobbyStartRank", "0045");
        //分享
        jsnevent.put("lobbyStartShare", "0046");

        //进入房间
        jsnevent.put("lobbyClassicRoomClick", "0047");
        // JSONObject keys are case-sensitive and exact, so callers must use the spelling written
        // here, such as lobbyLaiziRoomClick, to get 0049.
        jsnevent.put("lobbyMatchRoomClick", "0048");
        jsnevent.put("lobbyLaiziRoomClick", "0049");

        //客服
        jsnevent.put("lobbyStartCustomerService", "0050");

        //table

        //踢人
        jsnevent.put("propKick", "0051");
        //护身
        jsnevent.put("propDefence", "0052");
        //增加魅力
        jsnevent.put("propIncGlamor", "0053");
        jsnevent.put("propEgg", "0054");

        //使用
        jsnevent.put("useKick", "0055");
        jsnevent.put("useDefence", "0056");
        jsnevent.put("useEgg", "0057");

        // The chat, friend and table entries from 0058 to 0066 are one run, with the table buttons
        // at 0064 to 0066.
        jsnevent.put("chatEnterEvent", "0058");
        //聊天喇叭进入
        jsnevent.put("labaEnterEvent", "0059");
        //好友按钮
        jsnevent.put("friendEnterEvent", "0060");
        //加好友
        jsnevent.put("friendAddEvent", "0061");
        //赠送魅力
        jsnevent.put("friendPresentEvent", "0062");
        //搜索好友
        jsnevent.put("friendSearchEvent", "0063");
        //退出按钮
        jsnevent.put("tableExit", "0064");
        //切换按钮
        jsnevent.put("tableChange", "0065");
        //托管按钮
        jsnevent.put("tableDelegate", "0066");

        //语音聊天
        jsnevent.put("chatVoice", "0067");
        //表情聊天
        jsnevent.put("chatExpression", "0068");

        //在房间时长
        jsnevent.put("inRoomDuration", "0069");

        jsnevent.put("callconfirm", "0070");

        //重新登录
        jsnevent.put("relogin", "0071");

        //feedback
        //提交反馈
        jsnevent.put("feedback", "0072");
        //找回恢复成功
        jsnevent.put("recover_success", "0073");
        //找回恢复失败
        jsnevent.put("recover_fail", "0074");
        //邀请好友
        jsnevent.put("invite_friend", "0075");

        // Entries 0076 to 0081 carry no label comments; the keys themselves are the only names
        // callers can look up.
        jsnevent.put("openchat", "0076");
        jsnevent.put("noticegetreward", "0077");
        jsnevent.put("noticedolottery", "0078");
        jsnevent.put("noticedotask", "0079");
        jsnevent.put("noticegomatch", "0080");

        jsnevent.put("lotterytype", "0081");

        // Keys from here on use a new_ prefix and underscores, unlike the camelCase keys above;
        // both styles share one map, so the prefix is part of the lookup name.
        jsnevent.put("new_enterLobby", "0082");                    //进入大厅
        jsnevent.put("new_showExit", "0083");                    //显示推荐界面
        jsnevent.put("new_exitLeftEvent", "0084");                //退出界面的排行榜按钮
        jsnevent.put("new_exitRightEvent", "0085");                //退出界面的成就按钮
        jsnevent.put("new_exitRightShopEvent", "0086");            //退出界面的商场按钮
        jsnevent.put("new_exitFreeGoldEvent", "0087");            //退出界面的免费领钻石按钮
        jsnevent.put("new_exitQuitButtonEvent", "0088");            //退出确定按钮
        jsnevent.put("new_exitContinueEvent", "0089");            //退出界面继续游戏按钮

        jsnevent.put("use_superProps", "0090");                    //道具啊

        // The map holds only codes; the measured interval or count for these events is not stored
        // here.
        jsnevent.put("enter_lobby_time", "0091");                    //进入大厅的时间间隔
        jsnevent.put("enter_lobby_count", "0092");                    //进大厅的次数

        jsnevent.put("private", "0093");                    //私人房点击数
        jsnevent.put("private_create", "0094");                //私人房创建点击数

        jsnevent.put("sign_onekey", "0095");                //一键报名点击次数

        //大厅场点击
        jsnevent.put("lobby_cell_click", "0096");
        //大厅场开始按钮点击
        jsnevent.put("lobby_cell_start_click", "0097");
        //大厅tab点击
        jsnevent.put("lobby_tab_click", "0098");
        //大厅返回按钮点击
        jsnevent.put("lobby_back", "0099");
        //桌子返回
        jsnevent.put("table_back", "0100");
        //游戏内主要功能点击
        jsnevent.put("table_game_btn_click", "0101");
        //result
        jsnevent.put("result_back_lobby", "0102");
        //result
        jsnevent.put("result_change_table", "0103");
        //result
        jsnevent.put("result_goon", "0104");
        // Entries 0105 to 0108 keep the underscore style; only the avatar button at 0108 carries a
        // label.
        jsnevent.put("feedback_msgbox_click", "0105");
        jsnevent.put("standalone_win_cnt", "0106");
        jsnevent.put("tooptools_more", "0107");
        jsnevent.put("click_change_headimg_btn", "0108");    //点击上传图像按钮
        //我的中心点击次数
        jsnevent.put("mycenter_all_click", "0109");
        //免费领金币点击次数
        jsnevent.put("freegetgold_all_click", "0110");
        //破产补助点击次数
        jsnevent.put("freelackgold_all_click", "0111");
        //每日任务点击次数
        jsnevent.put("dailytask_all_click", "0112");
        //大厅点击次数
        jsnevent.put("lobby_all_click", "0113");
        //创建个人信息点击次数
        jsnevent.put("createmyinfo_all_click", "0114");
        //修改ID次数
        jsnevent.put("changIdClick", "0115");
        //结算界面
        jsnevent.put("tableresult_all_click", "0116");
        //邮箱
        jsnevent.put("mailbox_all_click", "0117");
        //邀请好友
        jsnevent.put("friendinvite_all_click", "0118");
        //首冲
        jsnevent.put("first_buy", "0119");
        //签到
        jsnevent.put("qiandao_button_click", "0120");

        // pay_self takes 0121 right after the sign-in entry at 0120, keeping the run unbroken.
        jsnevent.put("pay_self", "0121");

        //注册转换
        jsnevent.put("login_conversion", "0122");

        //更改头像
        jsnevent.put("changeavatar", "0123");

        //段位赛
        jsnevent.put("Match_Two", "0124");

        //段位赛总点击
        jsnevent.put("lobby_all_click_match", "0125");
        // The last and highest code is 0126, so a new event added after it would take 0127 to keep
        // every code unique.
        jsnevent.put("lobby_click_match", "0126");
    }
}
