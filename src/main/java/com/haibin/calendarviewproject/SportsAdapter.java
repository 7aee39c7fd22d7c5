/*
 * A RecyclerView adapter that inflates item_sports_article for each row and puts the article's
 * content into its text view; the view holder looks the text view up once when the row is created,
 * so binding a recycled row only sets text.
 */
package com.haibin.calendarviewproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.baoguangtiyu.R;

import java.util.List;

/**
 * Shows one row per article with its content.
 */
public class SportsAdapter extends RecyclerView.Adapter<SportsAdapter.ArticleViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Kept by reference: changes to the caller's list show only after the adapter is notified.
     */
    private final List<Article> mItems;

    public SportsAdapter(Context context, List<Article> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleViewHolder(mInflater.inflate(R.layout.item_sports_article, parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        // A null content leaves the text view empty.
        holder.mTextContent.setText(mItems.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView mTextContent;

        ArticleViewHolder(View itemView) {
            super(itemView);
            // Looked up once per created row and reused every time the row is rebound.
            mTextContent = itemView.findViewById(R.id.tv_article_content);
        }
    }
}
