/*
 * Runs one request-reply exchange over a raw TCP socket as an AsyncTask. The arguments are host,
 * port and request text. On the background thread it reads and discards a first chunk from the
 * server. It then sends the request as one line, half-closes its output, and gathers the reply as
 * uppercase hex text, chunk by chunk, until read returns "". The result reaches the listener on
 * the UI thread through onPostExecute. Static helpers convert between byte arrays and
 * space-separated hex strings.
 */
package com.example.baoguangtiyu.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketClientUtil extends AsyncTask<String, String, String> {
    /**
     * Stays null if the connection or a write fails, so the listener then receives null.
     */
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
            // This first chunk is consumed before anything is sent, so the call blocks until the
            // server speaks first or closes the stream.
            read(inputStream);

            //获取输入输出流
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));

            //向服务端发送
            writer.println(strings[2]);
            writer.flush();
            // Half-closing lets the server see end of input while the reply can still be read from
            // the same socket.
            socket.shutdownOutput();
            InputStream replyStream = socket.getInputStream();
            resultStr = read(replyStream);
            // read() gives one chunk, "" at the end of the stream: collect the rest of the reply.
            for (String more = read(replyStream); !more.isEmpty(); more = read(replyStream)) {
                resultStr += more;
            }
            socket.close();
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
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
        // With no listener set, the result is simply dropped.
        if (listener != null){
            listener.onResponse(s);
        }
    }

    /**
     * Reads at most 1024 bytes in one call and returns them as hex, for example bytes 0x0A and
     * 0xFF become "0A FF ". It returns "" both at end of stream and on any error.
     */
    public static String read(InputStream inputStream) {

        String result = "";
        try {
            byte[] bytes = new byte[1024];//读取数据的数组
            int len = inputStream.read(bytes); //把字节读到字节数组，len为长度
            // At end of stream len is -1, so this allocation throws and the catch below yields "".
            // That is the stop signal the reply loop in doInBackground relies on.
            byte[] bt = new byte[len];//生成指定长度的数组
            for (int i = 0; i < len; i++) {  //给数组添加数据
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
        // Expects an even count of hex digits once spaces are removed; with an odd count the last
        // substring call runs past the end and throws.
        int len = (hexStr.length() / 2);
        byte[] result = new byte[len];
        char[] charArray = hexStr.toCharArray();
        for (int i = 0, j = 0; i < charArray.length; i = i + 2, j++) {
            String c = hexStr.substring(i, i + 2);
            // Values above 127 wrap when cast, so "FF" parses to 255 and is stored as -1.
            result[j] = (byte) Integer.parseInt(c, 16);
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
            // The mask stops sign extension, so byte -1 gives "ff" rather than "ffffffff". Single
            // digits such as "a" for 0x0A get the 0 above, making "0A". Each byte is followed by a
            // space, including the last.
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
