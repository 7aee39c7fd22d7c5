package com.example.baoguangtiyu.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketClientUtil extends AsyncTask<String, String, String> {
    String resultStr = null;

    private OnResponseListener<String> listener;

    /**
     * 定义网络请求回调接口
     */
    public interface OnResponseListener<T> {
        void onResponse(T res);
    }


    /**
     * 设置请求监听接口
     * @param listener
     */
    public void setListener(OnResponseListener<String> listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        //实例化Socket
        try (Socket socket = new Socket(strings[0], Integer.parseInt(strings[1]))) {
            InputStream inputStream = socket.getInputStream();
            read(inputStream);

            //获取输入输出流
            PrintWriter printStream = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));

            //向服务端发送
            printStream.println(strings[2]);
            printStream.flush();
            socket.shutdownOutput();
            InputStream inputStream1 = socket.getInputStream();
            resultStr = read(inputStream1);
            // read() gives one chunk, "" at the end of the stream: collect the rest of the reply.
            for (String more = read(inputStream1); !more.isEmpty(); more = read(inputStream1)) {
                resultStr += more;
            }
            socket.close();
        } catch (IOException e) {
            Log.d("network", String.valueOf(e.getMessage()));
        }
        return resultStr;
    }
    @Override
    protected void onCancelled() {
    }


    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null){
            listener.onResponse(s);
        }
    }

    public static String read(InputStream inputStream) {

        String result = "";
        try {
            byte[] bytes = new byte[1024];//读取数据的数组
            int a = inputStream.read(bytes); //把字节读到字节数组，a为长度
            byte[] bt = new byte[a];//生成指定长度的数组
            for (int i = 0; i < a; i++) {  //给数组添加数据
                bt[i] = bytes[i];
            }
            System.out.println("从服务端传送来的数据如下:");
            String hexStr = bytesToHexString(bt);
            System.out.println(hexStr);
            result= hexStr;
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * 16进制字符串转数组
     *
     * @param hexStr
     * @return
     */
    public static byte[] hexStrToByteArrs(String hexStr) {
        if (hexStr == null)
            return null;
        hexStr = hexStr.replaceAll(" ", "");
        int len = (hexStr.length() / 2);
        byte[] result = new byte[len];
        char[] charArray = hexStr.toCharArray();
        for (int i = 0, j = 0; i < charArray.length; i = i + 2, j++) {
            String c = hexStr.substring(i, i + 2);
            int i1 = Integer.parseInt(c, 16);
            result[j] = (byte) i1;
        }
        return result;
    }


    /**
     * 字节数组转16进制字符串，并格式化
     *
     * @param arr
     * @return
     */
    public static final String bytesToHexString(byte[] arr) {
        StringBuffer sb = new StringBuffer(arr.length);
        String temp;
        for (int i = 0; i < arr.length; i++) {
            temp = Integer.toHexString(0xFF & arr[i]);
            if (temp.length() < 2) {
                sb.append(0);
            }
            sb.append(temp.toUpperCase());
            sb.append(" ");
        }
        return sb.toString();
    }

}
