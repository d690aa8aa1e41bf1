/*
 * Renders each coin purchase bundle as a buy button in a RecyclerView and reports taps to the
 * listener given at construction. The button text comes from a format string filled with the store
 * title and price once SKU details are present. Before that it falls back to the product ID and an
 * ellipsis. getCoinPurchase lets callers map a product ID back to its bundle in the same list.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.interfaces.CoinPurchaseListener;
import com.galvevik.models.CoinPurchaseBundle;

import java.util.List;

public class CoinPurchaseDataAdapter extends RecyclerView.Adapter<CoinPurchaseDataAdapter.CoinPurchaseAdapter> {

    List<CoinPurchaseBundle> coinPurchaseBundles;
    CoinPurchaseListener coinPurchaseListener;
    Context context;

    public CoinPurchaseDataAdapter(List<CoinPurchaseBundle> coinPurchaseBundles, CoinPurchaseListener coinPurchaseListener, Context context) {
        this.coinPurchaseBundles = coinPurchaseBundles;
        this.coinPurchaseListener = coinPurchaseListener;
        this.context = context;
    }

    @NonNull
    @Override
    public CoinPurchaseAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coin_button_item, parent, false);
        return new CoinPurchaseAdapter(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CoinPurchaseAdapter holder, int position) {
        // Captured as final so the click listener set below reports this row's bundle. The
        // listener is replaced on every bind, so a recycled holder never reports a stale bundle.
        final CoinPurchaseBundle coinPurchaseBundle = coinPurchaseBundles.get(position);
        // Example: with no SKU details yet, product ID coins_100 fills the format with coins_100
        // and "...". Once details load, the store title and price replace both.
        String title = String.format(context.getString(R.string.coin_purchase_format),
                coinPurchaseBundle.getSkuDetails() == null ? coinPurchaseBundle.getProductID() : coinPurchaseBundle.getSkuDetails().getTitle(),
                coinPurchaseBundle.getSkuDetails() == null ? "..." : coinPurchaseBundle.getSkuDetails().getPrice()
                );
        holder.buyButton.setText(title);
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coinPurchaseListener.OnPurchaseSelected(coinPurchaseBundle);
            }
        });
    }

    /**
     * Scans the list in order and returns the first bundle whose product ID equals sku. It returns
     * null when nothing matches or the list is empty.
     */
    public CoinPurchaseBundle getCoinPurchase(String sku){
        CoinPurchaseBundle coinPurchaseBundle = null;
        for (CoinPurchaseBundle coinPurchase:
             coinPurchaseBundles) {
            if(coinPurchase.getProductID().equals(sku)){
                coinPurchaseBundle = coinPurchase;
                break;
            }
        }

        return coinPurchaseBundle;
    }

    @Override
    public int getItemCount() {
        return coinPurchaseBundles.size();
    }

    /**
     * Holds the single buy button, looked up once for each inflated item view.
     */
    public class CoinPurchaseAdapter extends RecyclerView.ViewHolder{
        private Button buyButton;

        public CoinPurchaseAdapter(View itemView) {
            super(itemView);
            buyButton=itemView.findViewById(R.id.button_buy);

        }
    }
}
