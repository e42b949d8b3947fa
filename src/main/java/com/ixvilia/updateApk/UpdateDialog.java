/*
 * A blocking dialog with two modes chosen by its type. Type 2 shows an account-sealing notice with
 * buttons to quit or call customer service. Any other type shows an update prompt: its update
 * button starts a worker thread that downloads an APK and reports back through messageHandler,
 * with type 1 bundles carrying progress and a type 2 bundle marking completion. A failure, a
 * missing connection or a finished download each switch the dialog to a tip panel, and the tip
 * panel's right button either retries or installs, depending on its label. configure and
 * bindListeners use the views assigned in findViews, so findViews must run before them.
 */
package com.ixvilia.updateApk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvilia.ZzManager;
import com.ixvilia.dialog.BaseDialog;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

import org.xutils.common.util.IOUtil;

public class UpdateDialog extends BaseDialog {
    private TextView contentText;
    private TextView titleText;
    private ButtonM exitButton;
    private ButtonM updateButton;

    private View contentLayout;
    private View buttonLayout;
    private ImageView imageView;

    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView speedText;
    private TextView tipText;
    private ButtonM leftButton;
    private ButtonM rightButton;
    private View tipLayout;


    private String message;
    private int dialogType;
    /**
     * The download source. Nothing in this class changes it.
     */
    private String downloadUrl ="https://files.example/files/other/43718f8427ff11eb9afe525400ae7b54.apk";

    /**
     * Both fields are set in configure. download writes to, and the install branch reads from, the
     * path built from them, so the two must stay in step.
     */
    String downloadDir;
    String fileName;

    private Activity activity;

    public UpdateDialog(Activity activity, int type, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.dialogType = type;
    }



    private void installApk(Context context, File file) {
        //安装apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,  AppInfoUtils.getPackageName(context) + ".fileProvider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * Shared by the failure, retry and install prompts. The right-button label set here is what
     * its click listener later checks to choose between retrying and installing.
     */
    private void showTip(String text,String left,String right){
        contentLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        tipText.setText(text);
        leftButton.setText(left);
        rightButton.setText(right);

    }

    /**
     * Runs on the worker thread. A content length of zero or less is rejected up front, which
     * keeps the percentage maths in messageHandler from dividing by zero. That rejection, and any
     * other exception, ends in the catch block, which shows the retry tip.
     */
    private void download(){
        InputStream is=null;
        FileOutputStream fos=null;
        try {
            URL url =new URL(downloadUrl);
            URLConnection conn= url.openConnection();
            conn.connect();
            is=conn.getInputStream();
            int fileSize=conn.getContentLength();//根据响应获取文件大小
            if(fileSize<=0){
                throw new RuntimeException("无法获知文件大小 ");
            }
            if(is==null){
                throw new RuntimeException("stream is null");
            }
            File file = new File(downloadDir);
            if(!file.exists()){
                file.mkdirs();
            }
            fos=new FileOutputStream(downloadDir + "/" + fileName);
            byte[] buf=new byte[1024];
            int len=0;
            int downLoadFileSize=0;

            // A progress message is sent after every chunk of up to 1024 bytes. For example, after
            // 2048 of 10240 bytes the progress bar is set to 20.
            while((len=is.read(buf))!=-1){
                fos.write(buf,0,len);
                downLoadFileSize+=len;

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                bundle.putInt("fileSize",fileSize);
                bundle.putInt("downLoadFileSize",downLoadFileSize);
                message.setData(bundle);
                messageHandler.sendMessage(message);

            }
            // The type 2 message is sent only after the stream reaches its end, so the install
            // prompt never appears for a partial file.
            fos.close();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type",2);
            message.setData(bundle);
            messageHandler.sendMessage(message);

            is.close();
        }catch (Exception e){
            // views may only be touched on the main thread
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    showTip("更新失败，请检查网络后重试","取消","重试");
                }
            });
        }finally {
            // Closes both streams on the failure paths as well, where the earlier close calls were
            // skipped.
            IOUtil.closeQuietly(fos);
            IOUtil.closeQuietly(is);
        }
    }


    Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            download();
        }
    };

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the dialog.
     * That thread must be the main thread, because handleMessage updates views.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int type = bundle.getInt("type");

            if(type == 1){
                int fileSize = bundle.getInt("fileSize");
                int downLoadFileSize = bundle.getInt("downLoadFileSize");
                // A worked example: 5000 of 20000 bytes gives a bar value of 25. The text beside
                // it shows the same ratio to two decimals, 25.00%, computed with a long product so
                // that multiplying a large byte count by 100 cannot overflow int.
                progressBar.setProgress((int)(downLoadFileSize*100.0f/fileSize));
                String[] downSize = CommonUtils.formatFileSize(downLoadFileSize);
                String[] totalSize = CommonUtils.formatFileSize(fileSize);
                progressText.setText(downSize[0] + downSize[1] + "/" + totalSize[0] + totalSize[1]);
                speedText.setText(new BigDecimal(downLoadFileSize*100L).divide(new BigDecimal(fileSize),2, BigDecimal.ROUND_HALF_UP)+"%");
            }else if(type == 2){
                showTip("下载完成，是否安装","取消","安装");
            }
        }
    };



    /**
     * The progress panel is shown only when NetworkInfo reports a connection. Otherwise the retry
     * tip appears instead.
     */
    private void showProgress(){
        if(NetworkInfo.isConnected(activity)){
            tipLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }else{
            showTip("更新失败，请检查网络后重试","取消","重试");
        }

    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_update", "layout", activity);
    }



    @Override
    public void findViews() {
        contentText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_update_content","id",activity));
        titleText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_update_title","id",activity));
        exitButton = (ButtonM) findViewById(AccountStore.getResourceId("zz_btn_tuichu","id",activity));
        updateButton = (ButtonM) findViewById(AccountStore.getResourceId("zz_btn_update","id",activity));
        contentLayout = findViewById(AccountStore.getResourceId("zz_ll_update","id",activity));
        buttonLayout = findViewById(AccountStore.getResourceId("zz_ll_update_btn","id",activity));
        imageView = (ImageView) findViewById(AccountStore.getResourceId("zz_img_update","id",activity));

        exitButton.setStrokeColor(ContextCompat.getColor(activity, AccountStore.getResourceId("zz_huise","color",activity)));




        progressLayout = findViewById(AccountStore.getResourceId("zz_ll_progress_bar","id",activity));
        progressBar =(ProgressBar) findViewById(AccountStore.getResourceId("zz_pb_update","id",activity));
        progressText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_progress","id",activity));
        speedText = (TextView)findViewById(AccountStore.getResourceId("zz_tv_speed","id",activity));

        tipLayout = findViewById(AccountStore.getResourceId("zz_ll_update_tip","id",activity));
        tipText = (TextView) findViewById(AccountStore.getResourceId("zz_tv_update_tip","id",activity));
        leftButton = (ButtonM) findViewById(AccountStore.getResourceId("zz_btn_update_left","id",activity));
        rightButton = (ButtonM) findViewById(AccountStore.getResourceId("zz_btn_update_right","id",activity));
    }

    @Override
    public void configure() {
        // With cancel and outside-touch both disabled, the dialog can only be left through its
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        Logger.logInfo("aaaaaaa","s");
        // message is used only in this branch, and only when it is not empty. Any other type keeps
        // the texts from the layout.
        if(dialogType ==  2){
            titleText.setText(CommonUtils.getStringRes(AccountStore.getResourceId("zz_account_sealing","string",activity)));
            contentText.setText(CommonUtils.isEmpty(message) ? CommonUtils.getStringRes(AccountStore.getResourceId("zz_account_sealing_content","string",activity)) : message);
            exitButton.setText(CommonUtils.getStringRes(AccountStore.getResourceId("zz_quit","string",activity)));
            updateButton.setText(CommonUtils.getStringRes(AccountStore.getResourceId("zz_contact_service","string",activity)));
            imageView.setImageDrawable(activity.getResources().getDrawable(AccountStore.getResourceId("zz_account_stop","mipmap",activity)));
        }

        // fileName comes from the third dot-separated segment of the package name, so the package
        // needs at least three segments; for example, "a.b.c" gives "c_134.apk".
        downloadDir=activity.getExternalFilesDir(null).toString() + "/download/";
        fileName = AppInfoUtils.getPackageName(activity).split("\\.")[2]+"_134.apk";

    }

    @Override
    public void bindListeners() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZzManager.exit();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click in update mode starts a new download thread.
                if(dialogType ==  2){
                    CommonUtils.dialPhone(activity, activity.getResources().getString(AccountStore.getResourceId("zz_kefutell_value","string",activity)));
                }else{
                    showProgress();
                    new Thread(downloadTask).start();
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZzManager.exit();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure tips label the right button "重试", and the completion tip labels it
                // differently. So this branch retries, and the other branch installs the file from
                // the same directory and name that download wrote to.
                if(rightButton.getText().toString().trim().equals("重试")){
                    showProgress();
                    new Thread(downloadTask).start();
                }else{
                    File saveFile = new File(downloadDir, fileName);
                    installApk(activity,saveFile);
                }
            }
        });
    }
}
