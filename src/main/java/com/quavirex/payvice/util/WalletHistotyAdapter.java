/*
 * Shows a wallet's transactions in a RecyclerView. Each bind turns the Transactions record at that
 * position into a fresh serializable History, then writes its product, beneficiary, amount, date,
 * logo and debit arrow into a row inflated from new_history_item_r. Amounts pass through
 * returnAmountToDisplay, which replaces a letter N with the naira sign. Tapping a row sends its
 * History to TransactionHistoryDetailActivity_D. The list is the caller's own and grows through
 * addAll, which redraws every row.
 */
package com.quavirex.payvice.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavirex.payvice.R;
import com.quavirex.payvice.account.history.model.TransactionHistoryModel;
import com.quavirex.payvice.activities.TransactionHistoryDetailActivity_D;
import com.quavirex.payvice.models.SubAgent;
import com.quavirex.payvice.models.UserTransactions;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.List;

public class WalletHistotyAdapter extends RecyclerView.Adapter<WalletHistotyAdapter.HistoryViewHolder> {

    /**
     * Context from the constructor, used to inflate rows, load the arrow drawables and start the
     * detail screen.
     */
    Context context;
    public UserTransactions userTransactions;
    /**
     * The caller's list itself, not a copy, so addAll can only work if it is mutable.
     */
    List<TransactionHistoryModel.Transactions> historyList;
    Boolean isTransactionctivity;

    public WalletHistotyAdapter(Context context, List<TransactionHistoryModel.Transactions> historyList) {
        this.context = context;
        this.historyList = historyList;
        Log.i("AdaptTrans", "HistoryAdapter_D: Before " + isTransactionctivity + " HistoryAdapter_D: After " + isTransactionctivity);
    }

    /**
     * Builds a new History on every bind, so nothing is cached between scrolls. Both
     * transactionType and category take getCategory(), and remark, status, subAgents and
     * billerName stay null. The four amount fields are formatted through returnAmountToDisplay.
     */
    public History processRecord(int position) {
        History history = new History();
        TransactionHistoryModel.Transactions transactions = historyList.get(position);
        Log.i("RetrofitTransactionddd", "Size...." + transactions);
        history.transactionType = transactions.getCategory();
        history.product = transactions.getProduct();
        history.type = transactions.getType();
        history.wallet_Id = transactions.getWalletID();
        history.transactionReference = transactions.getReference();
        history.amount = returnAmountToDisplay(transactions.getAmount());
        history.commisionEarned = returnAmountToDisplay(transactions.getCommissionAmount());
        history.balanceAfter = returnAmountToDisplay(transactions.getBalanceAfter());
        history.category = transactions.getCategory();
        history.transDescription = transactions.getDescription();
        history.beneficiary = transactions.getBeneficiary();
        history.originalTransRef = transactions.getOriginalTransactionReference();
        history.originalTransAmt = returnAmountToDisplay(transactions.getOriginalTransactionAmount());
        history.originalTransCat = transactions.getOriginalTransactionCategory();
        history.originalTransType = transactions.getOriginalTransactionType();
        history.originalTransProduct = transactions.getOriginalTransactionProduct();
        history.originalTransDesc = transactions.getOriginalTransactionDescription();
        history.date = transactions.getDate();
        history.token = transactions.getToken();
        return history;
    }

    /**
     * Trims Helper's formatted text. If it contains any N, every N is removed and U+20A6 (the
     * naira sign) is put in front, so a formatted "N1,500.00" becomes the naira sign followed by
     * "1,500.00". Trimming happens before the replacement, so a space that followed the N stays.
     * Text with no N comes back trimmed and otherwise unchanged.
     */
    public static String returnAmountToDisplay(String amount) {
        String formattedAmount = Helper.getFormattedAmount(amount).trim();
        if (formattedAmount.contains("N")) {
            return "\u20A6" + formattedAmount.replace("N", "");
        }
        return formattedAmount;
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.new_history_item_r, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        History history = processRecord(position);
        holder.bind(context, history);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView productView;
        TextView amountView;
        TextView dateView;
        TextView referenceView;
        TextView balanceBefore;
        TextView beneficiaryView;
        TextView tranTypeTitleView;
        TextView beneficiaryType;
        LinearLayout layout_background;
        ImageView statusIndecator;
        View repayView;
        View contentView;
        RoundedImageView productLogo;

        public HistoryViewHolder(View contentView) {
            super(contentView);
            this.contentView = contentView;
            layout_background = contentView.findViewById(R.id.details_layout);
            tranTypeTitleView = contentView.findViewById(R.id.history_tran_type_title);
            statusIndecator = contentView.findViewById(R.id.statusIndecator);
            amountView = contentView.findViewById(R.id.history_amount_textview);
            beneficiaryType = contentView.findViewById(R.id.history_title);
            beneficiaryView = contentView.findViewById(R.id.history_beneficiary_textview);
            dateView = contentView.findViewById(R.id.history_date_textview);
            productLogo = contentView.findViewById(R.id.productLogo);
        }

        public void bind(Context context, History history) {
            // product must be non-null here and in the logo loop, otherwise toUpperCase and
            // toLowerCase throw.
            tranTypeTitleView.setText(history.product.toUpperCase());

            Log.e("Before ", String.valueOf(history.beneficiary));

            // Both the beneficiary text and its label come from static helpers of
            // TransactionHistotyAdapter. The first is given category, beneficiary and wallet ID,
            // and the second is given product and category.
            String suffix = TransactionHistotyAdapter.setBeneficiary(history.category, history.beneficiary, history.wallet_Id);
            beneficiaryType.setText(TransactionHistotyAdapter.decideBeneficiary(history.product, history.category));
            beneficiaryView.setText(suffix);
            amountView.setText(history.amount.trim());
            dateView.setText(history.date);

            // names and images are parallel arrays of 18 entries: the keyword at index i selects
            // the drawable at index i, so both must keep the same order. For example, "9mobile"
            // maps to R.drawable.etisalat.
            String[] names = {"mtn", "glo", "airtel", "gotv", "dstv", "startimes", "9mobile", "smile", "ikeja", "eko", "lcc", "waec", "movies", "ibadan", "phed", "enugu", "abuja", "kano",};
            int[] images = {R.drawable.mtn, R.drawable.glo, R.drawable.airtel, R.drawable.gotv, R.drawable.dstv, R.drawable.startime, R.drawable.etisalat, R.drawable.smile, R.drawable.ikedc, R.drawable.ekedc, R.drawable.lcc, R.drawable.waec, R.drawable.ic_genesis, R.drawable.ibedc, R.drawable.phdc, R.drawable.eedc, R.drawable.aedc, R.drawable.kedco};

            // The default wallet icon is set first, so a recycled row does not keep the previous
            // record's logo when no keyword matches.
            productLogo.setImageResource(R.drawable.ic_account_balance_wallet_white_24dp);

            // The last keyword found in the product name decides the logo
            for (int i = 0; i < names.length; i++) {
                // This is a lowercase substring test: a product "MTN Airtime" becomes "mtn
                // airtime", which contains "mtn", so it gets R.drawable.mtn.
                if (history.product.toLowerCase().contains(names[i])) {
                    productLogo.setImageResource(images[i]);
                }
            }

            // The test is case-sensitive: a type containing "Debit" gets the approved arrow, and
            // any other value, including "debit", gets the declined arrow.
            if (history.type.contains("Debit")) {
                statusIndecator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_approved_arrow));
            } else {
                statusIndecator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_declined_arrow));
            }
            // The listener is replaced on every bind, so a recycled row opens the record it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, TransactionHistoryDetailActivity_D.class);
                    intent.putExtra("history", history);
                    context.startActivity(intent);

                }
            });
        }


        private void colorView(LinearLayout layout, TextView view, String color) {

        }
    }

    /**
     * Serializable so the whole object can travel as the "history" Intent extra.
     */
    public static class History implements Serializable {
        public String amount;
        public String commisionEarned;
        public String balanceAfter;
        public String category;
        public String transDescription;
        public String product;
        public String transactionType;
        public String beneficiary;
        public String remark;
        public String status;
        public String date;
        public String wallet_Id;
        public List<SubAgent> subAgents;
        public String token;
        public String originalTransRef;
        public String originalTransAmt;
        public String originalTransCat;
        public String originalTransDesc;
        public String originalTransType;
        public String originalTransProduct;
        public String transactionReference;
        public String billerName;
        public String type;

        /**
         * Returns false when the category copied into transactionType mentions fund, transfer,
         * promo or deposit in any letter case. For example, "Wallet Funding" lowercases to text
         * containing "fund", so it gives false. It throws if transactionType is null.
         */
        public boolean isPurchase() {
            String s = this.transactionType.toLowerCase().trim();
            return !(s.contains("fund") || s.contains("transfer") || s.contains("promo") || s.contains("deposit"));
        }

        /**
         * A lowercase substring test on product; for example, "GLO Data" gives true.
         */
        public boolean isRecharge() {
            String s = this.product.toLowerCase().trim();
            return s.contains("etisalat") || s.contains("mtn") || s.contains("glo") || s.contains("airtel");
        }
    }

    /**
     * Appends to the shared list, then notifyDataSetChanged rebinds every visible row, not just
     * the added range.
     */
    public void addAll(List<TransactionHistoryModel.Transactions> newOpenOrders) {
        historyList.addAll(newOpenOrders);
        notifyDataSetChanged();
    }

}
