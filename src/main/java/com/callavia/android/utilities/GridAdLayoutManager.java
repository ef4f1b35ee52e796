package com.callavia.android.utilities;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.callavia.android.models.Card;

import java.util.List;

public class GridAdLayoutManager extends GridLayoutManager {

    private List<Card> cards;

    public GridAdLayoutManager(Context context, int spanCount, List<Card> cards) {
        super(context, spanCount);
        this.cards = cards;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions past the list end take no span.
                if (position >= cards.size()) {
                    return 0;
                }
                Card card = cards.get(position);
                if (card.isBanner()) {
                    // Move a banner that doesn't start a row to the start of the next row
                    int pos = getOffset(position);
                    if (pos != 0) {
                        // Reorders the list passed to the constructor. The adapter must use the
                        // same list instance so that positions stay in step.
                        cards.remove(card);
                        int index = position + getSpanCount() - pos;
                        if (index < cards.size()) {
                            cards.add(index, card);
                        } else {
                            cards.add(card);
                        }
                    }
                    // A banner always fills a whole row. A moved banner's place is taken by the
                    // card after it, which is measured instead.
                    return cards.get(position).isBanner() ? spanCount : 1;
                } else return 1;
            }
        });
    }

    private int getOffset(int position) {
        int offset = 0;
        for (Card c : cards.subList(0, position)) {
            if (c.isBanner()) {
                offset++;
            }
        }
        return (position - offset) % getSpanCount();
    }
}
