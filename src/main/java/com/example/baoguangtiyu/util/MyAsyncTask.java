/*
 * Sends one message over a TCP socket on a background thread and hands the full reply to a
 * listener on the main thread. execute takes three strings in order: host, port and message.
 */
package com.example.baoguangtiyu.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class MyAsyncTask extends AsyncTask<String, Integer, String> {

    private final OnSocketResult listener;
    private Socket socket;

    public MyAsyncTask(OnSocketResult listener){
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result="";
        String host=strings[0];
        // These are read before the try, so fewer than three arguments or a non-numeric port
        // throws out of doInBackground instead of returning an empty result.
        int port=Integer.parseInt(strings[1]);
        String message=strings[2];
        try{
            if(socket==null)
                socket = new Socket(host,port);
            if( socket!=null &&socket.isConnected() && message!= null){
                // getBytes uses the platform default charset, and toString below decodes the reply
                // with it too.
                socket.getOutputStream().write(message.getBytes());
                socket.getOutputStream().flush();
                //获取输出流
                PrintWriter writer = new PrintWriter(socket.getOutputStream());
                //读取服务器返回的数据，直到服务器关闭连接
                InputStream ins= socket.getInputStream();
                byte[] buf = new byte[1024];
                int len;
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                // Reads until the server closes the stream, collecting every chunk of the reply.
                while ((len = ins.read(buf)) != -1) {
                    received.write(buf, 0, len);
                    // The whole buffer is decoded again after each chunk, so result ends up
                    // holding the complete reply.
                    result = received.toString();
                    Log.i("tcp","收到服务器的数据:"+result);
                }
                writer.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(socket!=null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The socket is closed and cleared whether or not sending failed, so no connection
            // outlives the task.
            socket=null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the main thread; on failure it receives an empty string or whatever partial
        // reply was read.
        listener.onSuccess(s);
    }

    public interface OnSocketResult{
        void onSuccess(String result);
    }

}
