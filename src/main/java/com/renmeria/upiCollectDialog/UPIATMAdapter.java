/*
 * Shows a list of transactions in a RecyclerView and can turn any one of them into a printable
 * receipt. The view holder fills each row from a UPIATMModel and maps the status code to both a
 * label and an indicator color. Tapping a row passes its model to the registered listener. Tapping
 * the row's download icon builds an HTML receipt, loads it into an off-screen WebView and, once
 * the page has loaded, hands it to the system print service. The adapter and every holder share
 * one list reference, context and listener, so replacing the list through updateList changes what
 * later binds and clicks read.
 */
package com.renmeria.upiCollectDialog;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BasePage;
import com.renmeria.R;

import java.util.List;

public class UPIATMAdapter extends RecyclerView.Adapter<UPIATMAdapter.TransactionViewHolder> {

    /**
     * Binding, row clicks and addItem all read this same list object, which is assigned as passed
     * and not copied.
     */
    private List<UPIATMModel> transactionList;
    private Context context;
    private OnTransactionClickListener clickListener;
    // The receipt page being loaded: held until its print job starts, so it is not collected first
    private WebView printWebView;

    // Interface for click events
    public interface OnTransactionClickListener {
        /**
         * Receives the model of the tapped row, looked up at the moment of the click.
         */
        void onTransactionClick(UPIATMModel transaction);
    }

    /**
     * The list may be null: getItemCount then reports no rows, but addItem needs a list that is
     * not null.
     */
    public UPIATMAdapter(Context context, List<UPIATMModel> transactionList) {
        this.context = context;
        this.transactionList = transactionList;
    }

    /**
     * Can be set after rows exist, because each row's click handler reads this field when tapped
     * rather than capturing it.
     */
    public void setOnTransactionClickListener(OnTransactionClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_upi_atm, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        // bind overwrites every view and the download handler, so a recycled holder keeps nothing
        // from its previous item.
        UPIATMModel transaction = transactionList.get(position);
        holder.bind(transaction);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return transactionList != null ? transactionList.size() : 0;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTID, tvAmount, tvStatus, tvDate, tvTxnId, tvTransactionType, tvRemark, tvRefNo, tvStsMessage, tvUTR, tvMobile;
        private View statusIndicator;
        private View itemContainer;
        private ImageView ivDownload;

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);

            // Initialize views
            tvTID = itemView.findViewById(R.id.tv_tid);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvTxnId = itemView.findViewById(R.id.tv_txn_id);
            tvTransactionType = itemView.findViewById(R.id.tv_txn_type);
            tvRemark = itemView.findViewById(R.id.tv_remark);
            tvRefNo = itemView.findViewById(R.id.tv_ref_no);
            tvStsMessage = itemView.findViewById(R.id.tvStsMessage);
            tvUTR = itemView.findViewById(R.id.tv_utr);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            statusIndicator = itemView.findViewById(R.id.view_status_indicator);

            ivDownload = itemView.findViewById(R.id.ivDownload);
            itemContainer = itemView;

            // Set click listener on item
            itemView.setOnClickListener(v -> {
                // The position is read when the click happens, not when the view is bound, so
                // a recycled holder reports the item it currently shows; a row being removed or
                // rebound has none.
                if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onTransactionClick(transactionList.get(getAdapterPosition()));
                }
            });
        }

        /**
         * Most fields become text by concatenation with an empty string, so a null field shows as
         * the word null. Only the remark falls back to "N/A", and only when it is null or empty,
         * so a remark of spaces is shown as it is.
         */
        public void bind(UPIATMModel transaction) {
            // Set data to views
            tvTID.setText("TID: " + transaction.getTID());
            // formatAmount gives two decimals, so for example "150" is shown as "₹ 150.00".
            tvAmount.setText("₹ " + formatAmount(transaction.getAMT()));
            tvDate.setText(("" + transaction.getTD()));
            tvTxnId.setText(("" + transaction.getTXNID()));
            tvTransactionType.setText("Type: " + transaction.getTRTYPE());
            tvRemark.setText((transaction.getREM() == null || transaction.getREM().isEmpty() ? "N/A" : transaction.getREM()));
            tvRefNo.setText(("" + transaction.getREFNO()));
            tvUTR.setText(("" + transaction.getUTR()));
            tvStsMessage.setText(("" + transaction.getSTM()));
            tvMobile.setText(("" + transaction.getCUSTNO()));

            // Set status with appropriate color
            setStatusColor(transaction.getSTATUS());
            // The indicator color and the label both come from the same status code, so the two
            // always agree.
            tvStatus.setText(getStatus(transaction.getSTATUS()));

            // A new listener is set on every bind, so the icon prints the item the holder shows
            // now, not the one it first displayed.
            ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    printReceipt(transaction);

                }
            });

        }

        /**
         * Maps the status code to an indicator color: "1", "0", "4" and "2" each get their own
         * color, any other text gets a fallback color, and null gets the platform's darker gray.
         * Codes must match exactly, so " 1" with a leading space falls to the fallback.
         */
        private void setStatusColor(String status) {
            int colorRes;

            if (status != null) {
                if (status.toUpperCase().equalsIgnoreCase("1")) {
                    colorRes = context.getColor(R.color.status_success);
                } else if (status.toUpperCase().equalsIgnoreCase("0")) {
                    colorRes = context.getColor(R.color.status_success_dark);
                } else if (status.toUpperCase().equalsIgnoreCase("4")) {
                    colorRes = context.getColor(R.color.status_pending);
                } else if (status.toUpperCase().equalsIgnoreCase("2")) {
                    colorRes = context.getColor(R.color.status_failed);
                }
                else {
                    colorRes = context.getColor(R.color.status_pending_dark);
                }
            } else {
                colorRes = context.getResources().getColor(android.R.color.darker_gray);
            }

            statusIndicator.setBackgroundColor(colorRes);
        }
    }

    // Method to update the list
    public void updateList(List<UPIATMModel> newList) {
        // Replaces the list reference outright and redraws every row, since nothing here works out
        // which items changed.
        this.transactionList = newList;
        notifyDataSetChanged();
    }

    public void addItem(UPIATMModel transaction) {
        // Appends to the current list, which must support add. With three items the new one lands
        // at index 3, which is the position passed to notifyItemInserted.
        transactionList.add(transaction);
        notifyItemInserted(transactionList.size() - 1);
    }

    /**
     * Turns the status code into the text used both in the list and on the receipt: "1" is
     * Success, "0" Accepted, "4" Pending / Hold and "2" Failed. Any other code is kept in the
     * text, so "7" gives "Unknown 7", and null gives just "Unknown".
     */
    private String getStatus(String stsTxt) {
        if (stsTxt != null) {

            if (stsTxt.toUpperCase().equalsIgnoreCase("1")) {
                return("Success");
            } else if (stsTxt.toUpperCase().equalsIgnoreCase("0")) {
                return("Accepted");
            } else if (stsTxt.toUpperCase().equalsIgnoreCase("4")) {
                return("Pending / Hold");
            } else if (stsTxt.toUpperCase().equalsIgnoreCase("2")) {
                return("Failed");
            } else {
                return("Unknown " + stsTxt);
            }

        } else {
            return "Unknown";
        }
    }

    /**
     * Parses the amount as a double and prints it with two decimals in the default locale, so
     * "99.5" gives "99.50". Null or empty input gives "0.00", and text that does not parse, such
     * as "abc", is returned unchanged.
     */
    private String formatAmount(String amount) {
        try {
            if (amount != null && !amount.isEmpty()) {
                double value = Double.parseDouble(amount);
                return String.format("%.2f", value);
            }
            return "0.00";
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * The page loads asynchronously, so the print job can only start in onPageFinished. Until then
     * the WebView is kept in printWebView. Each tap builds its own WebView.
     */
    private void printReceipt(UPIATMModel item) {

        WebView webView = new WebView(context);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load a link itself instead of handing it to
                // another app.
                return false;
            }

            public void onPageFinished(WebView view, String url) {

                // Runs once the receipt HTML has been rendered, so the print adapter captures the
                // whole page.
                createWebPrintJob(context, view);
                printWebView = null;

                // The progress dialog is closed only after the print job has been handed to the
                // system.
                BasePage.closeProgressDialog();
            }
        });

        String htmlDocument = createReceiptHtml(item);

        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
        printWebView = webView;
    }

    /**
     * Asks the system print service to print the WebView's page under the job name "Document". The
     * empty attribute set leaves page size and the other options to the print dialog.
     */
    private void createWebPrintJob(Context context, WebView webView) {

        PrintManager printManager = (PrintManager) context
                .getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter("Document");

        PrintAttributes attributes = new PrintAttributes.Builder()
                .build();

        printManager.print("Document", printAdapter, attributes);
    }

    /**
     * Builds a self-contained HTML page with inline CSS. Each model field goes through html(),
     * which escapes it and turns null or blank values into "N/A", and the status code picks the
     * color of the badge. Status "1" and "0" share one color, "2" and "4" each have their own, and
     * anything else, null included, gets the last one.
     */
    private String createReceiptHtml(UPIATMModel item) {

        String tid = html(item.getTID());
        String amount = html(formatAmount(item.getAMT()));
        String date = html(item.getTD());
        String txnId = html(item.getTXNID());
        String type = html(item.getTRTYPE());
        // The remark is checked after trimming, so unlike in the list row, a remark of only spaces
        // prints as "N/A".
        String remark = html(item.getREM() == null || item.getREM().trim().isEmpty()?"N/A":item.getREM());

        String refNo = html(item.getREFNO());
        String utr = html(item.getUTR());
        String stsMessage = html(item.getSTM());
        String mobile = html(item.getCUSTNO());

        // The raw code is used here so the comparisons below see it unchanged; its label is
        // escaped later, when it is placed in the badge.
        String status = item.getSTATUS();

        String statusColor;

        // The constant sits on the left of equalsIgnoreCase, so a null status falls through to the
        // last branch without throwing.
        if ("1".equalsIgnoreCase(status) || "0".equalsIgnoreCase(status)) {
            statusColor = "#16A34A";
        } else if ("2".equalsIgnoreCase(status)) {
            statusColor = "#DC2626";
        } else if ("4".equalsIgnoreCase(status)) {
            statusColor = "#D97706";
        } else {
            statusColor = "#64748B";
        }

        return "<!DOCTYPE html>"
                + "<html>"
                + "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, "
                + "initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">"
                + "<style>"

                + "* {"
                + "   box-sizing: border-box;"
                + "}"

                + "body {"
                + "   margin: 0;"
                + "   padding: 16px;"
                + "   background: #F3F6F9;"
                + "   font-family: Arial, Helvetica, sans-serif;"
                + "   color: #1E293B;"
                + "}"

                + ".receipt {"
                + "   max-width: 500px;"
                + "   margin: 0 auto;"
                + "   background: #FFFFFF;"
                + "   border-radius: 18px;"
                + "   overflow: hidden;"
                + "   box-shadow: 0 4px 20px rgba(0,0,0,0.08);"
                + "}"

                + ".header {"
                + "   text-align: center;"
                + "   padding: 24px 20px 20px;"
                + "   border-bottom: 1px solid #E5E7EB;"
                + "}"

                + ".logo {"
                + "   width: 72px;"
                + "   height: 72px;"
                + "   object-fit: contain;"
                + "   margin-bottom: 10px;"
                + "}"

                + ".app-name {"
                + "   font-size: 20px;"
                + "   font-weight: bold;"
                + "   color: #111827;"
                + "   margin-bottom: 4px;"
                + "}"

                + ".receipt-title {"
                + "   font-size: 13px;"
                + "   color: #64748B;"
                + "}"

                + ".amount-section {"
                + "   text-align: center;"
                + "   padding: 24px 15px 20px;"
                + "}"

                + ".amount-label {"
                + "   font-size: 12px;"
                + "   color: #64748B;"
                + "   text-transform: uppercase;"
                + "   letter-spacing: 1px;"
                + "}"

                + ".amount {"
                + "   font-size: 34px;"
                + "   font-weight: bold;"
                + "   color: #111827;"
                + "   margin-top: 6px;"
                + "}"

                + ".status {"
                + "   display: inline-block;"
                + "   margin-top: 12px;"
                + "   padding: 7px 16px;"
                + "   border-radius: 30px;"
                + "   color: #FFFFFF;"
                + "   background: " + statusColor + ";"
                + "   font-size: 12px;"
                + "   font-weight: bold;"
                + "   text-transform: uppercase;"
                + "}"

                + ".section {"
                + "   padding: 0 18px 18px;"
                + "}"

                + ".section-title {"
                + "   font-size: 13px;"
                + "   font-weight: bold;"
                + "   color: #111827;"
                + "   padding: 12px 0;"
                + "   border-bottom: 1px solid #E5E7EB;"
                + "}"

                + ".row {"
                + "   display: flex;"
                + "   justify-content: space-between;"
                + "   gap: 20px;"
                + "   padding: 11px 0;"
                + "   border-bottom: 1px solid #F1F5F9;"
                + "}"

                + ".label {"
                + "   flex: 0 0 38%;"
                + "   color: #64748B;"
                + "   font-size: 12px;"
                + "}"

                + ".value {"
                + "   flex: 1;"
                + "   text-align: right;"
                + "   color: #1E293B;"
                + "   font-size: 13px;"
                + "   font-weight: 600;"
                + "   word-break: break-word;"
                + "}"

                + ".message {"
                + "   margin-top: 8px;"
                + "   padding: 12px;"
                + "   background: #F8FAFC;"
                + "   border-radius: 10px;"
                + "   font-size: 12px;"
                + "   color: #475569;"
                + "   line-height: 18px;"
                + "}"

                + ".footer {"
                + "   text-align: center;"
                + "   padding: 18px;"
                + "   background: #F8FAFC;"
                + "   border-top: 1px solid #E5E7EB;"
                + "}"

                + ".footer-title {"
                + "   font-size: 13px;"
                + "   font-weight: bold;"
                + "   color: #334155;"
                + "}"

                + ".footer-text {"
                + "   margin-top: 5px;"
                + "   font-size: 11px;"
                + "   color: #94A3B8;"
                + "}"

                + "</style>"
                + "</head>"

                + "<body>"

                + "<div class=\"receipt\">"

                + "<div class=\"header\">"
                + "<img class=\"logo\" src=\"file:///android_asset/images/icon.png\" alt=\"Logo\">"
                + "<div class=\"app-name\">" + context.getString(R.string.app_name) + "</div>"
                + "<div class=\"receipt-title\">Transaction Receipt</div>"
                + "</div>"

                + "<div class=\"amount-section\">"
                + "<div class=\"amount-label\">Transaction Amount</div>"
                + "<div class=\"amount\">₹ " + amount + "</div>"
                + "<div class=\"status\">" + html(getStatus(status)) + "</div>"
                + "</div>"

                + "<div class=\"section\">"
                + "<div class=\"section-title\">Transaction Details</div>"

                + createRow("Transaction ID", txnId)
                + createRow("TID", tid)
                + createRow("Transaction Type", type)
                + createRow("Date & Time", date)
                + createRow("Reference No.", refNo)
                + createRow("UTR", utr)

                + "</div>"

                + "<div class=\"section\">"
                + "<div class=\"section-title\">Customer Details</div>"

                + createRow("Mobile Number", mobile)

                + "</div>"

                + "<div class=\"section\">"
                + "<div class=\"section-title\">Remarks</div>"
                + "<div class=\"message\">" + remark + "</div>"
                + "</div>"

                + "<div class=\"section\">"
                + "<div class=\"section-title\">Status Message</div>"
                + "<div class=\"message\">" + stsMessage + "</div>"
                + "</div>"

                + "<div class=\"footer\">"
                + "<div class=\"footer-title\">Thank you for using our service</div>"
                + "<div class=\"footer-text\">This is a computer generated receipt.</div>"
                + "</div>"

                + "</div>"
                + "</body>"
                + "</html>";
    }

    /**
     * A null or blank value is shown as "N/A" so the row keeps its layout. The value comes
     * already escaped by html(); the label is escaped here.
     */
    private String createRow(String label, String value) {

        // html() already turns blank values into "N/A", so this check only matters for values
        // passed in without going through it.
        if (value == null || value.trim().isEmpty()) {
            value = "N/A";
        }

        return "<div class=\"row\">"
                + "<div class=\"label\">" + html(label) + "</div>"
                + "<div class=\"value\">" + value + "</div>"
                + "</div>";
    }

    /**
     * Prepares a field for HTML text: null or blank becomes "N/A", and anything else has
     * characters such as <, >, & and quotes replaced by entities, so the field's text is shown as
     * written instead of being read as markup.
     */
    private String html(String value) {

        if (value == null || value.trim().isEmpty()) {
            return "N/A";
        }

        return TextUtils.htmlEncode(value);
    }
}
