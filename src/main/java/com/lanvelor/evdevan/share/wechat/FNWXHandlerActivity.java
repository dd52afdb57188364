/*
 * Receives WeChat callbacks as an activity and first offers each incoming intent to the
 * ShareWechatCallback singleton. When handleWeixin reports the intent as handled, the activity
 * closes; otherwise the inherited WXEventHandlerActivity handling runs. onCreate, onNewIntent and
 * onActivityResult all apply the same check. The content view is a blank view that closes the
 * activity on any touch.
 */
package com.lanvelor.evdevan.share.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lanvelor.evdevan.core.LogUtil;
import com.welvaren.sdk.wxapi.WXEventHandlerActivity;

import java.lang.reflect.Method;

public class FNWXHandlerActivity extends WXEventHandlerActivity{

    /**
     * Looks up a public method, declared or inherited, with these exact parameter types and calls
     * it by reflection. Any failure is logged and returned as false instead of thrown, such as a
     * missing method or an exception raised inside the called method.
     */
    private boolean invoke(Object target,String methodName,Class<?>[] parames,Object[] args){

        try{

            Method m = target.getClass().getMethod(methodName, parames);
            m.invoke(target, args);
            return true;

        }catch (Exception e){

            LogUtil.i("invoke err: "+e.getMessage());

        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.i("wx cb onActivityResult");

        if(ShareWechatCallback.getInstance().handleWeixin(data)){

            finish();

        }else{

            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.i("wx cb onCreate");

        {// 点击页面任意位置即关闭

            View view = new View(this);
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    FNWXHandlerActivity.this.finish();
                    // Returning false leaves the touch unconsumed; finish has already been
                    // requested.
                    return false;
                }
            });

            this.setContentView(view);

        }

        if(ShareWechatCallback.getInstance().handleWeixin(this.getIntent())){

            // When doOnCreate cannot be found or fails, super.onCreate runs instead before the
            // activity finishes.
            boolean ret = invoke(this,"doOnCreate",new Class<?>[]{Bundle.class}, new Object[]{savedInstanceState});
            if(!ret){

                super.onCreate(savedInstanceState);

            }

            finish();

        }else{

            super.onCreate(savedInstanceState);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        LogUtil.i("wx cb onNewIntent");

        if(ShareWechatCallback.getInstance().handleWeixin(intent)){

            finish();

        }else{

            super.onNewIntent(intent);
        }

    }
    @Override
    protected void onResume() {

        super.onResume();
        LogUtil.i("wx onResume");

    }
}
