/*
 * Drives a RecyclerView chat thread whose rows are text messages, issue ("infection") cards,
 * invoice cards, video call notices and day headers, all kept in one list of SessionMessageModel.
 * The constructor, addItem and updatedata run updateTimeline, which inserts header entries into
 * that list wherever the day changes between neighbouring messages. getItemViewType hands each
 * message its own view type and records the message in typedmessages. onCreateViewHolder reads
 * that message back to pick the layout, and onBindViewHolder fills whichever views the layout has.
 * Issues and invoices are read from local storage through the two controllers; when one is absent,
 * issue_downloadTask or DownloadInvoiceChatTask fetches it and fills the row once done, while read
 * receipts and upload retries go to the OnSessionChatEventsHandler.
 */
package com.galvevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvevik.R;
import com.galvevik.controllers.issuesController;
import com.galvevik.controllers.sessionController;
import com.galvevik.interfaces.OnSessionChatEventsHandler;
import com.galvevik.models.InfectionModel;
import com.galvevik.models.InvoiceModel;
import com.galvevik.models.IssueUploadProgressStateModel;
import com.galvevik.models.SessionMessageModel;
import com.galvevik.tasks.DownloadInvoiceChatTask;
import com.galvevik.utils.dateutils;
import com.galvevik.views.invoice;
import com.galvevik.views.issue_preview;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class session_chatDataAdapter
        extends
        RecyclerView.Adapter<session_chatDataAdapter.chatViewHolder> {

    private final int MY_CHAT = 0;
    private final int OTHER_CHAT = 1;
    private Context context;
    private List<SessionMessageModel> sessionmessages;
    private issuesController issuescontroller;
    private sessionController sessionController;
    /**
     * Receives read receipts for received messages and retry requests for failed issue uploads; it
     * is called from inside onBindViewHolder and the retry button's click listener.
     */
    private OnSessionChatEventsHandler handler;
    /**
     * Infection ids of received-issue downloads that are running. onBindViewHolder checks it
     * before starting one, and issue_downloadTask removes the id when it finishes, so rebinding
     * the same row while a download is in flight does not start a second one.
     */
    List<Long> downloadingissuesqueue = new ArrayList<Long>();
    /** The view type given to each message, and the message each type was made for; see getItemViewType. */
    private Map<String, Integer> viewtypes = new HashMap<String, Integer>();
    /**
     * Indexed by view type: entry n is the message for which view type n was first handed out, and
     * onCreateViewHolder reads it back to choose a layout.
     */
    private List<SessionMessageModel> typedmessages = new ArrayList<SessionMessageModel>();

    public session_chatDataAdapter(Context context,
                                   List<SessionMessageModel> messages, OnSessionChatEventsHandler eventshandler) {
        this.context = context;
        // The list is stored by reference, so the day headers inserted by updateTimeline also
        // appear in the caller's list.
        this.sessionmessages = messages;
        // This can run before the controllers exist, because updateTimeline only needs context and
        // the list. Nothing is notified here, since the adapter is not yet attached to a view.
        updateTimeline(false);

        issuescontroller = new issuesController(context);
        sessionController = new sessionController(context);
        this.handler = eventshandler;
    }

    public void addItem(SessionMessageModel item) {
        // The new row is announced before updateTimeline runs, which may then insert a day header
        // in front of it and announce that at its own position.
        sessionmessages.add(item);
        notifyItemInserted(sessionmessages.size() - 1);
        // Passing true makes the header insertion animate. Because updateTimeline stops at the
        // last header it meets, only the messages after that header are checked again.
        updateTimeline(true);
    }

    /**
     * Finds an existing entry by id or by GUID, whichever matches first. If one is found, that row
     * is only redrawn: msg itself is not stored, and false is returned. If none is found, position
     * reaches size(), msg is appended through addItem, and true is returned. Entries with a null
     * GUID match by id only.
     */
    public boolean updatemessage(SessionMessageModel msg) {
        int position = 0;
        for (SessionMessageModel message : sessionmessages) {
            if (message.getId() == msg.getId())
                break;
            if (message.getGuid() != null && message.getGuid().equalsIgnoreCase(msg.getGuid()))
                break;

            position++;
        }

        if (position < sessionmessages.size()) {
            notifyItemChanged(position);
            return false;
        } else {
            addItem(msg);
            return true;
        }

    }

    /**
     * Matches by GUID only, ignoring case, and stops at the first match; a GUID not in the list
     * changes nothing. Once datesent is non-zero, the rebind triggered here switches an outgoing
     * row's status icon from ic_sending to icon_sent.
     */
    public void updateitem(String guid, long datesent) {

        int position = 0;
        for (SessionMessageModel message : sessionmessages) {
            if (message.getGuid() != null && message.getGuid().equalsIgnoreCase(guid)) {
                message.datesent = datesent;
                notifyItemChanged(position);
                break;
            }

            position++;
        }

    }

    /**
     * Every row from position to the end is also rebound, as removing a row shifts all of them.
     */
    public void removeItem(int position) {
        sessionmessages.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, sessionmessages.size());
    }

    /**
     * viewType stands for one message (see getItemViewType), the one that type was made for. The
     * layout depends on whether the message is mine and on type_value. Anything other than
     * infection, invoice, vidcall or timeline falls back to the plain text row. Timeline and
     * vidcall rows use the same layout for both sides.
     */
    @Override
    public chatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View chatView;
        // Switch between my chat or other chat
        SessionMessageModel msg = typedmessages.get(viewType);
        if (msg.ismine)
            chatView = msg.type_value.equalsIgnoreCase("infection") ? (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.my_chat_issue_row, parent, false))
                    : msg.type_value.equalsIgnoreCase("invoice") ? (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.my_chat_invoice_row, parent, false))
                    : msg.type_value.equalsIgnoreCase("vidcall") ? (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.vid_call_chat, parent, false))
                    : msg.getType_value().equalsIgnoreCase("timeline") ?
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.time_line_indicator, parent, false)
                    : (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.my_chat_row, parent, false));
        else
            chatView = msg.type_value.equalsIgnoreCase("infection") ? (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.other_chat_issue_row, parent, false))
                    : msg.type_value.equalsIgnoreCase("invoice") ? (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.other_chat_invoice_row, parent, false))
                    : msg.type_value.equalsIgnoreCase("vidcall") ? (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.vid_call_chat, parent, false))
                    : msg.getType_value().equalsIgnoreCase("timeline") ? LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.time_line_indicator, parent, false)
                    : (LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.other_chat_row, parent, false));

        return new chatViewHolder(chatView);
    }

    @Override
    public void onBindViewHolder(final chatViewHolder holder, final int position) {

        // The whole bind runs in one try block. Any exception is printed and the row keeps
        // whatever was set before it, including a NumberFormatException from Integer.parseInt when
        // conv_uid is not a plain int.
        try {
            // position indexes sessionmessages, which includes the inserted day headers.
            final SessionMessageModel currentmsg = sessionmessages.get(position);

            // Day headers are tested before ismine, so a header only gets its label: no status
            // icon, no date stamp and no read receipt.
            if (currentmsg.getType_value().equalsIgnoreCase("timeline")) {
                holder.tv_timeline_indicator.setText(currentmsg.getMsg());
            } else if (currentmsg.ismine) {
                // This is my message

                if (currentmsg.type_value.equalsIgnoreCase("invoice")) {

                    // its an invoice, obtain
                    final InvoiceModel invoice = sessionController.getofflineinvoice(currentmsg.invoiceid);
                    // The invoice is looked up by invoice id and, failing that, by the message
                    // GUID; the first non-null result is used below.
                    InvoiceModel invoicebyguid = null;
                    if (invoice == null)
                        // check for guid
                        invoicebyguid = sessionController.getofflineinvoice(currentmsg.getGuid());

                    final InvoiceModel myinvoice = invoice == null ? invoicebyguid : invoice;

                    if (myinvoice != null) {
                        final Long invoiceid = myinvoice.getInvid();
                        // The total is formatted with "#,###.00", so 1234.5 shows as "1,234.50".
                        // Terms equal to "auto_consult_invoice" are shown as the consult_invoice
                        // string instead.
                        holder.tv_my_invoice_text.setText(
                                "Total: "
                                        + myinvoice.currency
                                        + " "
                                        + (new DecimalFormat(
                                        "#,###.00").format(myinvoice.getTotal()))
                                        + "\nTerms: " + ((myinvoice.terms != null && myinvoice.terms.equals(
                                        "auto_consult_invoice")) ? context.getString(R.string.consult_invoice) : myinvoice.terms));

                        //set the pay status
                        if (myinvoice.ispaid) {
                            //this was paid, so set the message accordingly
                            holder.tv_my_invoice_paystatus.setText(context.getString(R.string.invoice_paid));
                            holder.tv_my_invoice_paystatus.setTextColor(Color.GREEN);
                        } else {
                            //this invoice wasn't paid yet
                            holder.tv_my_invoice_paystatus.setText(context.getString(R.string.invoice_not_paid));
                            holder.tv_my_invoice_paystatus.setTextColor(Color.RED);
                        }
                        // A local invoice that is not yet successful shows its upload progress out
                        // of 100, and no click listener is set in that case. Otherwise both bars
                        // are hidden and tapping the panel opens the invoice screen.
                        if (myinvoice.getislocal()
                                && !myinvoice.getissuccessful()) {

                            holder.progress_uploading_my_invoice.setVisibility(View.VISIBLE);
                            holder.progress_uploading_my_invoice.setMax(100);
                            holder.progress_uploading_my_invoice.setProgress(myinvoice.getProgress());

                        } else {
                            holder.progressBar_my_invoice.setVisibility(View.GONE);
                            holder.progress_uploading_my_invoice.setVisibility(View.GONE);
                            holder.my_chat_invoice_panel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent invoiceintent = new Intent(context,
                                            invoice.class);
                                    // The screen receives the stored invoice's server id as
                                    // "serverid" and the conversation's conv_uid as "id".
                                    invoiceintent.putExtra("serverid",
                                            invoiceid);
                                    invoiceintent.putExtra("id",
                                            currentmsg.conv_uid);

                                    context.startActivity(invoiceintent);

                                }
                            });
                        }
                    } else {
                        // download the invoice
                        new DownloadInvoiceChatTask(
                                context, holder.tv_my_invoice_text,
                                holder.progressBar_my_invoice, currentmsg.invoiceid,
                                Integer.parseInt(currentmsg.conv_uid.toString()), holder.my_chat_invoice_panel, holder.tv_my_invoice_paystatus).execute();
                    }

                } else if (currentmsg.type_value.equalsIgnoreCase("infection")) {

                    // it's an issue, obtain

                    InfectionModel issue = issuescontroller
                            .getofflineinfection(currentmsg.getInfectionid());

                    InfectionModel issuebyguid = null;
                    if (issue == null) {
                        // load by guid
                        issuebyguid = issuescontroller
                                .getofflineinfection(currentmsg.getGuid());
                    }

                    // assign final
                    final InfectionModel myissue = (issue == null) ? issuebyguid
                            : issue;

                    if (myissue != null) {
                        // Upload state is shown only for an issue that is local, not yet
                        // successful and not auto. The state value then picks between a retry
                        // button, a finished row and a progress bar.
                        if (currentmsg.getIslocal()
                                && !myissue.isSuccessfull() && !myissue.isauto()) {
                            if (myissue.getstate() == IssueUploadProgressStateModel.FAILED_UPLOAD_PROGRESS_STATE) {


                                // A failed upload shakes the retry button into view and hides the
                                // upload bar.
                                holder.button_retry
                                        .startAnimation(AnimationUtils.loadAnimation(
                                                context, R.anim.shake));
                                holder.button_retry.setVisibility(View.VISIBLE);
                                holder.progress_uploading_my_issue_message
                                        .setVisibility(View.GONE);

                                holder.button_retry
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The button is hidden at once and the bar is shown
                                                // at 10 of 100, so the row shows activity straight
                                                // after the tap. The retry itself is left to
                                                // handler.retryupload.
                                                holder.button_retry
                                                        .setVisibility(View.GONE);

                                                handler.retryupload(currentmsg);

                                                holder.progress_uploading_my_issue_message
                                                        .setVisibility(View.VISIBLE);
                                                holder.progress_uploading_my_issue_message
                                                        .setProgress(10);
                                                holder.progress_uploading_my_issue_message
                                                        .setMax(100);

                                            }
                                        });

                            } else if (myissue.getstate() == IssueUploadProgressStateModel.UPLOADED_PROGRESS_STATE) {
                                holder.progress_loading_my_issue_message
                                        .setVisibility(View.GONE);
                                holder.progress_uploading_my_issue_message
                                        .setVisibility(View.GONE);

                                // The preview can only be opened once the message has a send date;
                                // a null datesent leaves no listener set by this bind.
                                if (currentmsg.getDatesent() != null)
                                    holder.my_chat_issue_panel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {


                                            Intent intent = new Intent(context,
                                                    issue_preview.class);
                                            intent.putExtra("id", myissue.getInfectionid());
                                            intent.putExtra("user_id", currentmsg.getConv_uid());

                                            intent.putExtra("ismine", currentmsg.ismine);

                                            context.startActivity(intent);
                                        }
                                    });


                            } else {
                                // Not yet uploaded, but in progress
                                holder.button_retry
                                        .startAnimation(AnimationUtils.loadAnimation(
                                                context, android.R.anim.fade_out));
                                holder.button_retry.setVisibility(View.GONE);

                                holder.progress_uploading_my_issue_message
                                        .startAnimation(AnimationUtils.loadAnimation(
                                                context, android.R.anim.fade_in));
                                holder.progress_uploading_my_issue_message
                                        .setVisibility(View.VISIBLE);
                                holder.progress_uploading_my_issue_message
                                        .setProgress(myissue.getProgress());
                                holder.progress_uploading_my_issue_message
                                        .setMax(100);
                            }

                        } else {

                            // This branch is reached when the message is not local, the upload
                            // succeeded or the issue is auto. No upload controls are shown, and
                            // tapping the panel opens the preview.
                            holder.button_retry.setVisibility(View.GONE);
                            holder.progress_loading_my_issue_message
                                    .setVisibility(View.GONE);
                            holder.progress_uploading_my_issue_message
                                    .setVisibility(View.GONE);

                            holder.my_chat_issue_panel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    Intent intent = new Intent(context,
                                            issue_preview.class);
                                    intent.putExtra("id", myissue.getInfectionid());
                                    intent.putExtra("user_id", currentmsg.getConv_uid());

                                    intent.putExtra("ismine", currentmsg.ismine);

                                    context.startActivity(intent);
                                }
                            });

                        }

                        holder.tv_my_issue_message.setText(myissue
                                .getMessage());
                    } else {

                        // With no stored issue, the loading spinner stays visible until
                        // issue_downloadTask fills the text and panel.
                        holder.progress_loading_my_issue_message
                                .setVisibility(View.VISIBLE);
                        // download issues and assign textviews
                        new issue_downloadTask(
                                currentmsg, holder.issue_my_gallery_chat_preview,
                                holder.tv_my_issue_message,
                                holder.progress_loading_my_issue_message, holder.my_chat_issue_panel).execute();
                    }
                } else if (currentmsg.type_value.equalsIgnoreCase("vidcall")) {
                    // Video call rows reuse tv_timeline_indicator from vid_call_chat. They show
                    // the outgoing format string wrapping the call's date, taken from datesent
                    // when it is non-zero and from dateadded otherwise.
                    holder.tv_timeline_indicator.setText(String.format(context.getString(R.string.videocall_message_outgoing_format),
                            String.format(context.getString(R.string.date_format), dateutils.getTimeStampFormatDate(currentmsg.getDatesent() != null && currentmsg.getDatesent() != 0 ? currentmsg.getDatesent() : currentmsg.getDateadded()))));
                } else if (currentmsg.type_value.equalsIgnoreCase("normal")) {
                    holder.tv_my_chat.setText(currentmsg.msg);
                }


                // Video call rows have no status icon. Other outgoing rows show icon_sent once
                // datesent is non-null and non-zero, and ic_sending until then.
                if (!currentmsg.type_value.equalsIgnoreCase("vidcall")) {
                    if (currentmsg.datesent != null &&
                            currentmsg.datesent != 0) {
                        holder.img_msg_status
                                .setImageResource(R.drawable.icon_sent);
                    } else {
                        holder.img_msg_status
                                .setImageResource(R.drawable.ic_sending);
                    }

                }


                // Not every layout has a tv_date_stamp view, so the field can be null here. The
                // date follows the same rule as elsewhere: datesent when it is non-null and
                // non-zero, otherwise dateadded.
                if (holder.tv_date_stamp != null)
                    holder.tv_date_stamp.setText(String.format(context.getString(R.string.date_format),
                            (dateutils.getTimeStampFormatDate(currentmsg.getDatesent() != null && currentmsg.getDatesent() != 0 ? currentmsg.getDatesent() : currentmsg.getDateadded()))));


            } else {

                // This runs on each bind while isread() is false, so a receipt may be sent again
                // if the row is rebound before the message is marked read.
                if (!currentmsg.isread())
                    //send read reciepts
                    handler.sendReadReciept(currentmsg);

                if (currentmsg.type_value.equalsIgnoreCase("invoice")) {

                    // its an invoice, obtain
                    InvoiceModel invoice = sessionController
                            .getofflineinvoice(currentmsg.invoiceid);
                    if (invoice != null) {
                        // The shown total adds the service fee when one is set and
                        // sessionController.isdoctor() is false. For example, a total of 100 with
                        // a fee of 5 shows "105.00", while with isdoctor() true the same invoice
                        // shows "100.00".
                        holder.tv_other_invoice_text
                                .setText("Total: " + invoice.currency + " " + (new DecimalFormat(
                                        "#,###.00").format(invoice.getTotal() + (invoice.getServicefee() != null && !sessionController.isdoctor() ? invoice.getServicefee().doubleValue() : 0.0)))
                                        + "\nTerms: " + ((invoice.terms != null && invoice.terms.equals(
                                        "auto_consult_invoice")) ? context.getString(R.string.consult_invoice) : invoice.terms));

                        //set the pay status
                        if (invoice.ispaid) {
                            //this was paid, so set the message accordingly
                            holder.tv_other_invoice_paystatus.setText(context.getString(R.string.invoice_paid));
                            holder.tv_other_invoice_paystatus.setTextColor(Color.GREEN);
                        } else {
                            //this invoice wasn't paid yet
                            holder.tv_other_invoice_paystatus.setText(context.getString(R.string.invoice_not_paid));
                            holder.tv_other_invoice_paystatus.setTextColor(Color.RED);
                        }
                        // alter views

                        holder.progressBar_other_invoice
                                .setVisibility(View.GONE);

                        holder.other_chat_invoice_panel
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        Intent invoiceintent = new Intent(
                                                context, invoice.class);
                                        // Unlike the outgoing branch, the server id passed here
                                        // comes from the message's invoiceid rather than from the
                                        // stored invoice.
                                        invoiceintent.putExtra("serverid",
                                                currentmsg.invoiceid);
                                        invoiceintent.putExtra("id",
                                                currentmsg.conv_uid);

                                        context.startActivity(invoiceintent);

                                    }
                                });

                    } else {
                        // download the invoice
                        new DownloadInvoiceChatTask(
                                context, holder.tv_other_invoice_text,
                                holder.progressBar_other_invoice,
                                currentmsg.invoiceid,
                                Integer.parseInt(currentmsg.conv_uid.toString()), holder.other_chat_invoice_panel, holder.tv_other_invoice_paystatus).execute();
                    }

                } else if (currentmsg.type_value.equalsIgnoreCase("infection")) {

                    // it's an issue, obtain

                    final InfectionModel issue = issuescontroller
                            .getofflineinfection(currentmsg.infectionid);

                    if (issue != null) {

                        holder.progress_loading_other_issue_message
                                .setVisibility(View.GONE);

                        // assign textviews
                        holder.tv_other_issue_message
                                .setText(issue.message);

                        holder.other_chat_issue_panel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                Intent intent = new Intent(context,
                                        issue_preview.class);
                                intent.putExtra("id", issue.infectionid);
                                intent.putExtra("user_id", currentmsg.conv_uid);

                                intent.putExtra("ismine", currentmsg.ismine);

                                context.startActivity(intent);
                            }
                        });

                    } else {


                        // The id is added before the task starts and removed in its onPostExecute,
                        // so only one download per issue runs at a time.
                        if (!downloadingissuesqueue.contains(currentmsg.infectionid)) {
                            downloadingissuesqueue.add(currentmsg.infectionid);
                            // download issues and assign textviews
                            new issue_downloadTask(
                                    currentmsg, holder.issue_other_gallery_chat_preview,
                                    holder.tv_other_issue_message,
                                    holder.progress_loading_other_issue_message, holder.other_chat_issue_panel).execute();
                        }
                    }
                } else if (currentmsg.type_value.equalsIgnoreCase("vidcall")) {
                    // Same as outgoing call rows, but with the incoming format string and no
                    // status icon.
                    holder.tv_timeline_indicator.setText(String.format(context.getString(R.string.videocall_message_incoming_format),
                            String.format(context.getString(R.string.date_format), dateutils.getTimeStampFormatDate(currentmsg.getDatesent() != null && currentmsg.getDatesent() != 0 ? currentmsg.getDatesent() : currentmsg.getDateadded()))));
                } else if (currentmsg.type_value.equalsIgnoreCase("normal")) {
                    holder.tv_other_chat.setText(currentmsg.msg);
                }

                // Received rows get a date stamp by the same datesent-or-dateadded rule, but no
                // status icon.
                if (holder.tv_date_stamp != null)
                    holder.tv_date_stamp.setText(String.format(context.getString(R.string.date_format),
                            dateutils.getTimeStampFormatDate(currentmsg.getDatesent() != null && currentmsg.getDatesent() != 0 ? currentmsg.getDatesent() : currentmsg.getDateadded())));


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the list from the end towards the start and inserts a "timeline" header before a
     * message whenever it falls on a different day from the entry before it, as judged by
     * dateutils.isSameDay. The walk stops at the first existing header it meets, so later calls
     * only look at messages added after the last header. The first message is compared with the
     * current time, since it has no previous entry.
     */
    private void updateTimeline(boolean animate) {
        //add timelines
        for (int i = sessionmessages.size() - 1; i >= 0; i--) {
            SessionMessageModel currentmsg = sessionmessages.get(i);
            // A message's time is datesent when it is non-null and non-zero, otherwise dateadded.
            Long msgtime = currentmsg.getDatesent() != null && currentmsg.getDatesent() != 0 ? currentmsg.getDatesent() : currentmsg.getDateadded();
            if (currentmsg.getType_value().equalsIgnoreCase("timeline")) {

                return;
            }

            SessionMessageModel previousmsg = null;
            Long previoustime = 0L;

            if (i - 1 >= 0) {
                previousmsg = sessionmessages.get(i - 1);
                previoustime = previousmsg.getDatesent() != null && previousmsg.getDatesent() != 0 ? previousmsg.getDatesent() : previousmsg.getDateadded();
            } else {
                // At index 0 there is no earlier entry, so the message is compared with now, and
                // previousmsg is the message itself. A first message from an earlier day therefore
                // gets a header, while one from today does not.
                previoustime = System.currentTimeMillis();
                previousmsg = sessionmessages.get(0);
            }

            // Example, with today being day 101 and messages at day 100 and day 101: index 1
            // differs from index 0 and gets a "today" header. Index 0 then differs from now and
            // gets a "yesterday" header, giving [yesterday, m0, today, m1]. No header is added
            // when the previous entry is already a header.
            if (!dateutils.isSameDay(previoustime, msgtime) && !previousmsg.getType_value().equalsIgnoreCase("timeline")) {
                //there is a change
                Date msgdate = new Date(msgtime);
                Calendar msgcal = Calendar.getInstance();
                msgcal.setTime(msgdate);

                int day = msgcal.get(Calendar.DAY_OF_YEAR);

                String human = "";
                Calendar todaycal = Calendar.getInstance();
                Date now = new Date(System.currentTimeMillis());
                todaycal.setTime(now);


                // The label compares only DAY_OF_YEAR with today's and gives the today string, the
                // yesterday string, or the date in "yyyy-M-dd".
                if (todaycal.get(Calendar.DAY_OF_YEAR) == msgcal.get(Calendar.DAY_OF_YEAR)) {
                    human = context.getString(R.string.today);
                } else if (todaycal.get(Calendar.DAY_OF_YEAR) - 1 == msgcal.get(Calendar.DAY_OF_YEAR)) {
                    human = context.getString(R.string.yesterday);
                } else {
                    SimpleDateFormat dateformat = new SimpleDateFormat(
                            "yyyy-M-dd");
                    human = dateformat.format(msgdate);

                }

                // The header is a new SessionMessageModel with id -1, the label as its text, type
                // "timeline" and a random GUID, so getItemViewType gives every header its own view
                // type. Its thread id and conversation fields are copied from the message it
                // precedes.
                SessionMessageModel item = new SessionMessageModel(-1, human, null, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis(), null, UUID.randomUUID().toString(), null, "timeline", null, currentmsg.getThreadid(), null, 0, 0, 5, "timeline", currentmsg.getConv_uid(), currentmsg.getConv_username(), 1, null, 1);
                //insert item before the current message
                sessionmessages.add(i, item);

                // Only addItem passes true. The constructor passes false, and updatedata passes
                // false and then calls notifyDataSetChanged.
                if (animate) {
                    notifyItemInserted(i);
                }

            }

        }
    }


    @Override
    public int getItemCount() {
        // The count includes the inserted day headers.
        return sessionmessages.size();
    }

    /**
     * Takes the new list as it is and adds day headers into it without animation. A full refresh
     * follows, because positions may all have changed.
     */
    public void updatedata(List<SessionMessageModel> messages) {
        this.sessionmessages = messages;
        updateTimeline(false);
        notifyDataSetChanged();

    }

    /**
     * Every message is its own view type, named by its side, type_value and GUID, so a holder is
     * only ever bound to the message it was made for, in that message's layout, also after rows
     * move. The bind code and its downloads rely on this. Messages without a GUID share one view
     * type per side and type_value. onCreateViewHolder picks the layout from the message the type was
     * made for.
     */
    @Override
    public int getItemViewType(int position) {
        SessionMessageModel msg = sessionmessages.get(position);
        // For example, an outgoing text message with GUID g gets the key "true:normal:g". The
        // first new key gets type 0, the next 1, and so on, and each value equals the message's
        // index in typedmessages.
        String key = msg.ismine + ":" + msg.type_value + ":" + msg.getGuid();
        if (!viewtypes.containsKey(key)) {
            viewtypes.put(key, typedmessages.size());
            typedmessages.add(msg);
        }
        return viewtypes.get(key);

    }

    /**
     * Looks up every view id that any chat layout uses; ids absent from the inflated layout leave
     * their fields null. onBindViewHolder relies on the layout for each row type holding the
     * fields its branch touches, and it checks only tv_date_stamp for null.
     */
    public class chatViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_my_chat;
        private ImageView img_msg_status;
        private TextView tv_other_chat;
        private ImageView issue_other_gallery_chat_preview;
        private TextView tv_other_issue_message;
        private ProgressBar progress_loading_other_issue_message;
        private RelativeLayout my_chat_issue_panel;
        private RelativeLayout other_chat_issue_panel;
        private ImageView issue_my_gallery_chat_preview;
        private TextView tv_my_issue_message;
        private TextView button_retry;
        private ProgressBar progress_loading_my_issue_message;
        private ProgressBar progress_uploading_my_issue_message;

        private TextView tv_my_invoice_text;
        private ProgressBar progressBar_my_invoice;
        private RelativeLayout my_chat_invoice_panel;

        private TextView tv_other_invoice_text;
        private ProgressBar progressBar_other_invoice;

        private RelativeLayout other_chat_invoice_panel;

        private TextView tv_my_invoice_paystatus, tv_other_invoice_paystatus;
        private ProgressBar progress_uploading_my_invoice;
        private TextView tv_date_stamp, tv_timeline_indicator;

        public chatViewHolder(View itemView) {
            super(itemView);

            tv_my_chat = itemView.findViewById(R.id.tv_my_message);
            img_msg_status = itemView.findViewById(R.id.img_my_status);
            tv_other_chat = itemView
                    .findViewById(R.id.tv_other_message);

            issue_other_gallery_chat_preview = itemView
                    .findViewById(R.id.issue_other_gallery_chat_preview);

            tv_other_issue_message = itemView
                    .findViewById(R.id.tv_other_issue_message);
            progress_loading_other_issue_message = itemView
                    .findViewById(R.id.progress_loading_other_issue_inchat);
            my_chat_issue_panel = itemView
                    .findViewById(R.id.my_chat_issue_panel);
            other_chat_issue_panel = itemView
                    .findViewById(R.id.other_chat_issue_panel);

            //my
            issue_my_gallery_chat_preview = itemView
                    .findViewById(R.id.issue_my_gallery_chat_preview);

            tv_my_issue_message = itemView
                    .findViewById(R.id.tv_my_issue_message);
            button_retry = (Button) itemView
                    .findViewById(R.id.button_retry);


            progress_loading_my_issue_message = itemView
                    .findViewById(R.id.progress_loading_my_issue_inchat);
            // The issue upload bar and the invoice upload bar both read R.id.progress_upload, so
            // whichever layout was inflated fills both fields with the same view.
            progress_uploading_my_issue_message = itemView
                    .findViewById(R.id.progress_upload);

            tv_my_invoice_text = itemView
                    .findViewById(R.id.tv_my_chat_invoice_details);
            progressBar_my_invoice = itemView
                    .findViewById(R.id.progress_loading_my_invoice_inchat);
            my_chat_invoice_panel = itemView
                    .findViewById(R.id.my_chat_invoice_panel);
            tv_my_invoice_paystatus = itemView
                    .findViewById(R.id.tv_my_invoice_paystatus);
            progress_uploading_my_invoice = itemView
                    .findViewById(R.id.progress_upload);

            //other
            tv_other_invoice_text = itemView
                    .findViewById(R.id.tv_other_chat_invoice_details);
            tv_other_invoice_paystatus = itemView
                    .findViewById(R.id.tv_other_invoice_paystatus);
            progressBar_other_invoice = itemView
                    .findViewById(R.id.progress_loading_other_invoice_inchat);

            other_chat_invoice_panel = itemView
                    .findViewById(R.id.other_chat_invoice_panel);

            tv_date_stamp = itemView.findViewById(R.id.tv_date_stamp);
            tv_timeline_indicator = itemView.findViewById(R.id.tv_timeline_indicator);
        }
    }

    /**
     * Loads one issue in the background through issuescontroller.getinfection, then on the main
     * thread fills the text view and panel it was given. Those views belong to the holder that
     * started the task. A null result leaves the spinner showing and sets no click listener.
     */
    public class issue_downloadTask extends AsyncTask<Void, Void, InfectionModel> {

        private SessionMessageModel msg;
        private ImageView imageView;
        private TextView tv_message;
        private ProgressBar progressBar;
        private RelativeLayout panel;

        public issue_downloadTask(SessionMessageModel msg, ImageView imageView,
                                  TextView tv_message, ProgressBar progressBar, RelativeLayout panel) {
            this.msg = msg;
            this.imageView = imageView;
            this.tv_message = tv_message;
            this.progressBar = progressBar;
            this.panel = panel;
        }

        @Override
        protected InfectionModel doInBackground(Void... params) {

            // This runs off the main thread, so it touches no views; all view changes wait for
            // onPostExecute.
            return issuescontroller.getinfection(msg.infectionid);
        }

        @Override
        protected void onPostExecute(InfectionModel result) {
            //remove from the download queue
            downloadingissuesqueue.remove(msg.infectionid);

            if (result != null) {

                progressBar.setVisibility(View.GONE);

                tv_message.setText(result.getMessage());

                panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(context,
                                issue_preview.class);
                        // The preview gets the message's infectionid, while the bind code passes
                        // the id of the stored issue it found.
                        intent.putExtra("id", msg.infectionid);
                        intent.putExtra("user_id", msg.conv_uid);

                        intent.putExtra("ismine", msg.ismine);

                        context.startActivity(intent);
                    }
                });
            }
        }

    }


}
