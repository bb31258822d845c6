/*
 * Runs each remote query offered by EagleServiceUtil on a new background thread and delivers the
 * result to the caller's Handler. Every public method wraps its arguments in a matching inner
 * Runnable, created through the shared singleton, and starts a plain Thread; the Runnable calls
 * the EagleServiceUtil method of the same name and posts the returned ResultBean as msg.obj.
 * Callers therefore receive results on the Handler's looper thread, not on the thread that made
 * the call.
 */
package com.bravetro.healthmate.service;

import android.os.Handler;
import android.os.Message;

public class EagleHealthService {

    private final String TAG = "EagleHealthService";
    public boolean locked = false;
    static EagleHealthService eagleHealthService;

    private EagleHealthService(){
    }

    /**
     * Creates the single instance on first use; the inner Runnable classes are non-static, so each
     * needs this instance as its outer object.
     */
    public static EagleHealthService getInstance(){
        if(eagleHealthService == null){
            synchronized (EagleHealthService.class){
                eagleHealthService = new EagleHealthService();
            }
        }
        return eagleHealthService;
    }

    //获取卡号
    public void getCardNum(String idNum, Handler handler){
        // Returns at once, and the ResultBean arrives later through handler. obtainMessage leaves
        // what at 0, so a handler shared by several of these calls can tell the results apart only
        // by the bean it receives.
        EagleHealthService.GetCardNumThread thread =
                EagleHealthService.getInstance().new  GetCardNumThread(idNum,handler);
        // The catch covers only failures while starting the thread and answers with a failed
        // ResultBean carrying a network-failure text; errors inside run reach the caller only as
        // whatever bean EagleServiceUtil returns.
        try {
            new Thread(thread).start();
        }catch (Exception e){
            ResultBean resultBean = new ResultBean();
            resultBean.setSuccess(false);
            resultBean.setResult("网络连接失败");
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }

    }

    //获取获取疑似超警
    public void getDoubt(String userID,String password,String account,
                         String type,String month,Handler handler){
        EagleHealthService.GetDoubtThread thread =
                EagleHealthService.getInstance().new  GetDoubtThread(userID,
                        password,
                        account,
                        type,
                        month,
                        handler);
        try {
            new Thread(thread).start();
        }catch (Exception e){
            ResultBean resultBean = new ResultBean();
            resultBean.setSuccess(false);
            resultBean.setResult("网络连接失败");
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }

    }

    /**
     * Each Runnable keeps its arguments in fields set once in the constructor, so the worker
     * thread uses the values from the moment of the call.
     */
    class GetDoubtThread implements Runnable{
        String userID;
        String password;
        String account;
        String type;
        String month;
        Handler handler;

        GetDoubtThread(String userID,String password,String account,String type,String month,
                       Handler handler){
            this.userID =userID;
            this.password = password;
            this.account = account;
            this.type = type;
            this.month = month;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the worker thread and blocks there until EagleServiceUtil returns; the
            // handler is used only after that.
            ResultBean resultBean = EagleServiceUtil.getInstance().getDoubt(userID,password,
                    account,type,month);
            // obtainMessage takes a Message from the shared pool with this handler as its target,
            // so sendMessage queues it on the handler's looper.
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    //获取重点列表
    public void getImportant(String userID,String password,String account,
                         String type,String month,Handler handler){
        // Same pattern as getDoubt, except that the worker calls EagleServiceUtil.getImportant.
        EagleHealthService.GetImportantThread thread =
                EagleHealthService.getInstance().new  GetImportantThread(userID,
                        password,
                        account,
                        type,
                        month,
                        handler);
        try {
            new Thread(thread).start();
        }catch (Exception e){
            ResultBean resultBean = new ResultBean();
            resultBean.setSuccess(false);
            resultBean.setResult("网络连接失败");
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }

    }

    class GetImportantThread implements Runnable{
        String userID;
        String password;
        String account;
        String type;
        String month;
        Handler handler;

        GetImportantThread(String userID,String password,String account,String type,String month,
                       Handler handler){
            this.userID =userID;
            this.password = password;
            this.account = account;
            this.type = type;
            this.month = month;
            this.handler = handler;
        }

        @Override
        public void run() {
            ResultBean resultBean = EagleServiceUtil.getInstance().getImportant(userID,
                    password,account,type,month);
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    class LoginThread implements Runnable{
        String userId;
        String password;
        Handler handler;

        LoginThread(String userId,String password,Handler handler){
            this.userId = userId;
            this.password = password;
            this.handler = handler;
        }

        @Override
        public void run() {
            // The worker passes the bean from EagleServiceUtil.login to the handler unchanged,
            // whether it reports success or not.
            ResultBean resultBean = EagleServiceUtil.getInstance().login(userId,password);
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    /**
     * Like the other public methods, this returns before the login finishes; each call starts its
     * own thread, so two quick calls run at the same time and their results may arrive in either
     * order.
     */
    public void login(String userId,String password,Handler handler){
        EagleHealthService.LoginThread thread =
                EagleHealthService.getInstance().new LoginThread(userId,password,handler);
        try {
            new Thread(thread).start();
        }catch (Exception e){
            ResultBean resultBean = new ResultBean();
            resultBean.setSuccess(false);
            resultBean.setResult("网络连接失败");
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    class GetCardNumThread implements Runnable{
        String idNum;
        Handler handler;

        GetCardNumThread(String idNum,Handler handler){
            this.idNum = idNum;
            this.handler = handler;
        }

        @Override
        public void run() {
            ResultBean resultBean = EagleServiceUtil.getInstance().getCardNum(idNum);
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    class SendNoticeThread implements  Runnable{

        String loginName;
        String cardNo;
        String content;
        Handler handler;

        SendNoticeThread(String loginName,String cardNo,String content,Handler handler){
            this.loginName = loginName;
            this.cardNo = cardNo;
            this.content = content;
            this.handler = handler;
        }

        @Override
        public void run() {
            ResultBean resultBean = EagleServiceUtil.getInstance().sendNotice(loginName,cardNo,content);
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    public void sendNotice(String loginName,String cardNo,String content,Handler handler){
        EagleHealthService.SendNoticeThread thread =
                EagleHealthService.getInstance().new SendNoticeThread(loginName,cardNo,content,handler);
        try {
            new Thread(thread).start();
        }catch (Exception e){
            ResultBean resultBean = new ResultBean();
            resultBean.setSuccess(false);
            resultBean.setResult("网络连接失败");
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    /**
     * The paging values stay strings here and are passed as text to EagleServiceUtil.getRecord,
     * unlike the int paging parameters of Api.getBloodRecord.
     */
    class GetRecordThread implements Runnable{
        String userId;
        String type;
        String page;
        String pageSize;
        Handler handler;

        GetRecordThread(String userID,String type,String page,String pageSize,
                        Handler handler){
            this.userId = userID;
            this.type = type;
            this.page = page;
            this.pageSize = pageSize;
            this.handler = handler;
        }

        @Override
        public void run() {
            ResultBean resultBean = EagleServiceUtil.getInstance().getRecord(userId,
                    type,page,pageSize);
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

    public void getRecord(String userID,String type,String page,String pageSize,Handler handler){
        EagleHealthService.GetRecordThread thread =
                EagleHealthService.getInstance().new GetRecordThread(userID,
                        type,page,pageSize,handler);
        try {
            new Thread(thread).start();
        }catch (Exception e){
            ResultBean resultBean = new ResultBean();
            resultBean.setSuccess(false);
            resultBean.setResult("网络连接失败");
            Message msg = handler.obtainMessage();
            msg.obj = resultBean;
            handler.sendMessage(msg);
        }
    }

}
