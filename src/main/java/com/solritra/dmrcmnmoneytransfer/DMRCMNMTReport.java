/*
 * Reports transfers between two dates. Six int fields hold the chosen ends with month 1-12, and
 * the date pickers read and write them, converting to and from the picker's 0-based month. Submit
 * hides any old rows, validates the range and posts DMRRPT with the displayed texts as FDT and
 * TDT. The reply's STMSG becomes a list of receipts in ReportAdapter, and each row prints or
 * shares its own receipt.
 */
package com.solritra.dmrcmnmoneytransfer;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allmodulelib.BasePage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the agent's transfers between two dates; each row can be printed or shared as a receipt.
 */
public class DMRCMNMTReport extends DMRCMNBasePage {

    // Month is 1-12, as shown and sent.
    int fromday, frommonth, fromyear, today, tomonth, toyear;
    /**
     * Their text, day/month/year without zero padding, is what gets sent, so it must stay in step
     * with the int fields.
     */
    TextView dateFromEdit, dateToEdit;
    RecyclerView rvReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrcmn_mt_report);
        setTitle(R.string.dmrmt_report_title);

        dateFromEdit = findViewById(R.id.tv_mt_from_date);
        dateToEdit = findViewById(R.id.tv_mt_to_date);
        rvReport = findViewById(R.id.rv_mt_report);
        rvReport.setLayoutManager(new LinearLayoutManager(this));
        Button btnSubmit = findViewById(R.id.btn_mt_report);

        // Both ends start at today's date, with Calendar's 0-based month turned into 1-12.
        Calendar c = Calendar.getInstance();
        fromyear = toyear = c.get(Calendar.YEAR);
        frommonth = tomonth = c.get(Calendar.MONTH) + 1;
        fromday = today = c.get(Calendar.DAY_OF_MONTH);
        dateFromEdit.setText(fromday + "/" + frommonth + "/" + fromyear);
        dateToEdit.setText(today + "/" + tomonth + "/" + toyear);

        dateFromEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the currently chosen from date; frommonth - 1 gives it the
                // 0-based month it expects.
                new DatePickerDialog(DMRCMNMTReport.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        fromday = dayOfMonth;
                        // Adding 1 keeps the field in the 1-12 range.
                        frommonth = monthOfYear + 1;
                        fromyear = year;
                        dateFromEdit.setText(fromday + "/" + frommonth + "/" + fromyear);
                    }
                }, fromyear, frommonth - 1, fromday).show();
            }
        });
        dateToEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DMRCMNMTReport.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        today = dayOfMonth;
                        // The same 0-based to 1-12 conversion as for the from date.
                        tomonth = monthOfYear + 1;
                        toyear = year;
                        dateToEdit.setText(today + "/" + tomonth + "/" + toyear);
                    }
                }, toyear, tomonth - 1, today).show();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows of an earlier query never stay visible beside a refused date range, a failed or empty reply.
                rvReport.setVisibility(View.GONE);
                // A request is sent only when validateDate accepts the range; otherwise the list
                // stays hidden.
                if (new BasePage().validateDate(DMRCMNMTReport.this, frommonth, fromyear, fromday, tomonth, toyear, today, "validatebothFromToDate"))
                    getReport();
            }
        });
    }

    private void getReport() {
        // The request carries the displayed text rather than the int fields, so every date change
        // must update both.
        String fields = "<FDT>" + dateFromEdit.getText() + "</FDT><TDT>" + dateToEdit.getText() + "</TDT>";
        DMRCMNMTRequest.post(this, "DMR_Report", "DMRRPT", fields, new DMRCMNMTRequest.OnSuccess() {
            @Override
            public void run(JSONObject mrresp) {
                // STMSG: an array of rows, one row as an object, or a message when there are none.
                Object stmsg = mrresp.opt("STMSG");
                ArrayList<DMRCMNMTReceipt> rows = new ArrayList<>();
                if (stmsg instanceof JSONArray) {
                    JSONArray array = (JSONArray) stmsg;
                    for (int i = 0; i < array.length(); i++)
                        rows.add(new DMRCMNMTReceipt(array.optJSONObject(i)));
                } else if (stmsg instanceof JSONObject) {
                    // A single object is wrapped as a one-row list.
                    rows.add(new DMRCMNMTReceipt((JSONObject) stmsg));
                } else {
                    // Anything else, such as a no-records message, is shown as an error and the
                    // list stays hidden.
                    showErrorDialog(DMRCMNMTReport.this, String.valueOf(stmsg));
                    return;
                }
                // A new adapter each time replaces the rows of any earlier query.
                rvReport.setAdapter(new ReportAdapter(DMRCMNMTReport.this, rows));
                rvReport.setVisibility(View.VISIBLE);
            }
        });
    }

    /** One row per transfer: its receipt fields, with Print and Share. */
    static class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.Holder> {
        /**
         * The report screen supplies the string resource for each row's text and the print routine
         * for its buttons.
         */
        private final DMRCMNBasePage page;
        private final ArrayList<DMRCMNMTReceipt> rows;

        ReportAdapter(DMRCMNBasePage page, ArrayList<DMRCMNMTReceipt> rows) {
            this.page = page;
            this.rows = rows;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dmrcmn_mt_report_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Held as final so each listener acts on this row's receipt; binding a recycled holder
            // replaces its old listeners.
            final DMRCMNMTReceipt row = rows.get(position);
            holder.tvDetails.setText(row.text(page));
            holder.btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.print(page, false);
                }
            });
            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.print(page, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * Looks up the row's three views once, when the row is created, so binding does not search
         * the layout again.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final TextView tvDetails;
            final Button btnPrint, btnShare;

            Holder(View itemView) {
                super(itemView);
                tvDetails = itemView.findViewById(R.id.tv_mt_row_details);
                btnPrint = itemView.findViewById(R.id.btn_mt_row_print);
                btnShare = itemView.findViewById(R.id.btn_mt_row_share);
            }
        }
    }
}
