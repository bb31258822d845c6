package com.bravetro.healthmate.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 平台接口：每个方法发一次请求（登录的参数放在表单正文里，其余放在地址里的 POST），同步返回 ResultBean，
 * 由 EagleHealthService 的子线程调用。
 */
public class EagleServiceUtil {

    static EagleServiceUtil eagleServiceUtil;

    private EagleServiceUtil(){
    }

    public static EagleServiceUtil getInstance(){
        if(eagleServiceUtil == null){
            synchronized (EagleServiceUtil.class){
                eagleServiceUtil = new EagleServiceUtil();
            }
        }
        return eagleServiceUtil;
    }

    //登录，返回所管理的用户列表
    public ResultBean login(String userId,String password){
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("loginname", userId));
        params.add(new BasicNameValuePair("loginpass", password));
        return HttpUtil.post(ConfigUtil.mateUrl, params);
    }

    //按身份证号获取卡号
    public ResultBean getCardNum(String idNum){
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("sfzh", idNum));
        return HttpUtil.postUrl(ConfigUtil.getCardNumUrl, params);
    }

    //获取疑似超警列表
    public ResultBean getDoubt(String userID,String password,String account,String type,String month){
        return HttpUtil.postUrl(ConfigUtil.getDoubtUrl, listParams(userID, password, account, type, month));
    }

    //获取重点列表
    public ResultBean getImportant(String userID,String password,String account,String type,String month){
        return HttpUtil.postUrl(ConfigUtil.getImportantUrl, listParams(userID, password, account, type, month));
    }

    private List<BasicNameValuePair> listParams(String userID,String password,String account,String type,String month){
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userid", userID));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("month", month));
        return params;
    }

    //给卡号对应的用户发通知
    public ResultBean sendNotice(String loginName,String cardNo,String content){
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("loginname", loginName));
        params.add(new BasicNameValuePair("cardNo", cardNo));
        params.add(new BasicNameValuePair("content", content));
        return HttpUtil.postUrl(ConfigUtil.sendNoticeUrl, params);
    }

    //分页获取测量记录，type "1" 血压，"2" 血糖
    public ResultBean getRecord(String userId,String type,String page,String pageSize){
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("UserId", userId));
        params.add(new BasicNameValuePair("Type", type));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("pagesize", pageSize));
        return HttpUtil.postUrl(ConfigUtil.getPressureRecordUrl, params);
    }
}
