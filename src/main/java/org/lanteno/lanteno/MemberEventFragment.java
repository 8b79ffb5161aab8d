/*
 * Shows a member's upcoming or past events as a scrolling list of cards, fetched as JSON from a
 * server with a page number and, when a member id is stored, the saved credentials. Button clicks,
 * page arrows and the page-number box change the mode or page, clear the loaded flag and call
 * loadDetails, which refills the shared event list and sets a new adapter when the response
 * arrives. Each card offers registration, or a login first when no member id is saved, and a
 * document download that may first ask for storage permission. The download URL and file name live
 * in fields so the permission callback can start the download service later.
 */
package org.lanteno.lanteno;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanteno.lanteno.utilities.Callback;
import org.lanteno.lanteno.utilities.ConnectionDetector;
import org.lanteno.lanteno.utilities.DownloadJSONData;
import org.lanteno.lanteno.utilities.DownloadManager;
import org.lanteno.lanteno.utilities.NoInternetDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemberEventFragment extends Fragment implements View.OnClickListener {

    /**
     * Rebuilt on each successful load; it holds the same list object as upcomingEventList, so
     * clearing that list and notifying this adapter empties the screen.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Reused for both modes: every response clears it before new rows are added.
     */
    ArrayList<EventDetails> upcomingEventList;
    private RecyclerView recyclerView;

    Button btnUpcoming, btnPast;
    EditText etPageNo;
    ImageButton ibPrev, ibNext;
    TextView tvTotalPages;
    TextView tvNoDataMsg;
    TextView tvNoRegMsg;

    LinearLayout pagingLayout, blankfocus;

    String url;
    String regLink;
    String fileName;

    /**
     * One map kept across loads, so credential keys from an earlier request stay in it unless
     * loadDetails removes them first.
     */
    HashMap<String, String> params;

    View view;
    ProgressDialog pd;
    /**
     * Guards loadDetails: set true only in the response's finally block, and every path that wants
     * fresh data sets it false before calling loadDetails.
     */
    boolean loaded = false;
    /**
     * Chooses the endpoint, whether paging is shown, whether page numbers are read from the
     * response and which EventDetails constructor parses each row.
     */
    boolean isPastEvents = false;
    /**
     * Sent in every request; in past mode the server's reply overwrites both this and totalPages.
     */
    int pageNo = 1;
    int totalPages = 1;

    SharedPreferences sp;
    String msg = "";

    /**
     * Kept in fields between the card click and the permission result, because the download may
     * start only after the user answers the permission dialog.
     */
    String downloadUrl;
    /**
     * Request code shared by askPermission and onRequestPermissionsResult; they match on it to
     * know the grant is for a document download.
     */
    final int RUNTIME_PERMISSION = 200;

    /**
     * JSON keys read from each event object; PARAMETER_PAGENO is also the request key for the page
     * and, with PARAMETER_TOTALPAGES, a key in the past-events response.
     */
    final String PARAMETER_EVENTNAME = "eventname";
    final String PARAMETER_EVENTSTARTDATE = "eventstartdate";
    final String PARAMETER_EVENTTIME = "eventtime";
    final String PARAMETER_VENUE = "venue";
    final String PARAMETER_FACULTY = "faculty";
    final String PARAMETER_REGISTRATIONFEES = "registrationfees";
    final String PARAMETER_CPEHOURS = "cpehours";
    final String PARAMETER_SHORTDESC = "shortdescription";
    final String PARAMETER_EVENTENDDATE = "eventenddate";
    final String PARAMETER_REGSTARTDATE = "registrationstartdate";
    final String PARAMETER_REGENDDATE = "registrationenddate";
    final String PARAMETER_EVENTDESC = "eventdescription";
    final String PARAMETER_REGLINK = "registerlink";
    final String PARAMETER_DOCUMENT = "document";
    final String PARAMETER_PAGENO = "pageno";
    final String PARAMETER_TOTALPAGES = "totalPageno";
    final String PARAMETER_REGISTERTYPE = "registertype";
    String unregUrl;

    public MemberEventFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds views and builds objects here; listeners and the first request wait until
        // onStart.
        view = inflater.inflate(R.layout.fragment_memberevents, container, false);
        upcomingEventList = new ArrayList<>();
        pd = new ProgressDialog(getContext());
        // Mode 0 is private; this store supplies memberid, username and password for requests and
        // decides whether a card opens login or registration.
        sp = getActivity().getSharedPreferences(getString(R.string.FILE_CONFIG), 0);
        tvTotalPages = view.findViewById(R.id.tv_totalpage);
        etPageNo = view.findViewById(R.id.et_pageno);
        ibNext = view.findViewById(R.id.btn_nextPage);
        ibPrev = view.findViewById(R.id.btn_previousPage);
        tvNoDataMsg = view.findViewById(R.id.no_event_msg);
        recyclerView = view.findViewById(R.id.recyclerview);
        btnPast = view.findViewById(R.id.btn_pastevents);
        btnUpcoming = view.findViewById(R.id.btn_upcomingevents);
        pagingLayout = view.findViewById(R.id.paging_layout);
        blankfocus = view.findViewById(R.id.blankfocus);
        params = new HashMap<>();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        tvNoDataMsg.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // In past mode the URL and paging bar set by the past-events button are left as they are,
        // so returning to the fragment stays in that mode.
        if (!isPastEvents) {
            url = getString(R.string.base_URL) + getString(R.string.url_upcomingevents);
            pagingLayout.setVisibility(View.GONE);
            btnUpcoming.setBackgroundResource(R.drawable.button_grey_border);
        }
        // Listeners are attached on every start; setting a listener replaces the previous one, so
        // repeats do not stack.
        btnPast.setOnClickListener(this);
        btnUpcoming.setOnClickListener(this);
        ibNext.setOnClickListener(this);
        ibPrev.setOnClickListener(this);

        etPageNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the box empties it so a new number can be typed without deleting
                    // the old one first.
                    etPageNo.setText("");
                    showKeyboard(etPageNo);
                }
            }
        });

        etPageNo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on key-down runs the search; returning false leaves the event unconsumed
                // for other handlers.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                    SearchEvent();

                return false;
            }
        });

        // Makes the activity rebuild its options menu each time the fragment starts.
        getActivity().invalidateOptionsMenu();
        // Fetches only if nothing has loaded yet; after a successful or failed response loaded is
        // true, so a plain restart reuses the shown list.
        loadDetails();
    }

    /**
     * Checks the typed page against 1..totalPages and loads it; outside that range or on blank
     * input the box is reset to the current page and a toast is shown. Example: with totalPages 5,
     * typing 7 puts the current page back and nothing is fetched.
     */
    public void SearchEvent() {
        loaded = false;
        if (!etPageNo.getText().toString().equals("")) {
            int pgNo = Integer.parseInt(etPageNo.getText().toString());
            if (pgNo <= totalPages && pgNo >= 1) {
                pageNo = pgNo;
                loadDetails();
            } else {
                etPageNo.setText(String.valueOf(pageNo));
                Toast.makeText(getContext(), "Invalid Page Number", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "Invalid Page Number", Toast.LENGTH_SHORT).show();
            etPageNo.setText(String.valueOf(pageNo));
        }
        // Moves focus to an empty layout so the box loses focus and the keyboard can be hidden.
        blankfocus.requestFocus();
        hideKeyboard();
    }

    /**
     * Does nothing while loaded is true; otherwise, if a connection is detected, shows a blocking
     * progress dialog and posts url with params. Without a connection a dialog is shown and loaded
     * stays false, so the next call tries again.
     */
    public void loadDetails() {
        if (!loaded) {
            if (ConnectionDetector.checkConnection(getContext())) {
                // Credentials are removed first so a user without a stored member id does not send
                // the keys left in the shared map by an earlier request.
                params.remove("UserName");
                params.remove("Password");
                params.remove("memberid");
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.show();
                // The three credential keys are added only when a non-empty member id is stored.
                if (!sp.getString("memberid", "").equals("")) {
                    params.put("UserName", sp.getString("username", ""));
                    params.put("Password", sp.getString("password", ""));
                    params.put("memberid", sp.getString("memberid", ""));
                }
                // The page is sent Base64-encoded, not as plain digits; see encodePageNo.
                params.put(PARAMETER_PAGENO, encodePageNo(pageNo));
                new DownloadJSONData(url, params, new Callback() {
                    @Override
                    public void getJSONData(String response) {
                        // Cleared before parsing, so a failed parse leaves an empty list rather
                        // than old rows.
                        upcomingEventList.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("eventDetails");
                            // Only past events are paged: the server's page and page count replace
                            // the local ones, and the box and total label show them, for example
                            // "3" and "/ 7".
                            if (isPastEvents) {
                                pageNo = jsonObject.getInt(PARAMETER_PAGENO);
                                totalPages = jsonObject.getInt(PARAMETER_TOTALPAGES);
                                etPageNo.setText(String.valueOf(pageNo));
                                tvTotalPages.setText("/ " + totalPages);
                            }
                            // An empty eventDetails array hides the list and paging bar and shows
                            // the no-data message instead.
                            if (jsonArray.length() > 0) {
                                tvNoDataMsg.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                for (int count = 0; count < jsonArray.length(); count++) {
                                    JSONObject eventDetailObject = jsonArray.getJSONObject(count);
                                    // Upcoming rows need the registration link, register type and
                                    // message; past rows use the shorter constructor, leaving
                                    // those three fields null. A missing key throws and lands in
                                    // the catch block.
                                    if (!isPastEvents) {
                                        upcomingEventList.add(new EventDetails(
                                                eventDetailObject.getString(PARAMETER_EVENTNAME),
                                                eventDetailObject.getString(PARAMETER_EVENTSTARTDATE),
                                                eventDetailObject.getString(PARAMETER_EVENTENDDATE),
                                                eventDetailObject.getString(PARAMETER_EVENTTIME),
                                                eventDetailObject.getString(PARAMETER_VENUE),
                                                eventDetailObject.getString(PARAMETER_FACULTY),
                                                eventDetailObject.getString(PARAMETER_REGISTRATIONFEES),
                                                eventDetailObject.getString(PARAMETER_CPEHOURS),
                                                eventDetailObject.getString(PARAMETER_SHORTDESC),
                                                eventDetailObject.getString(PARAMETER_REGSTARTDATE),
                                                eventDetailObject.getString(PARAMETER_REGENDDATE),
                                                eventDetailObject.getString(PARAMETER_EVENTDESC),
                                                eventDetailObject.getString(PARAMETER_REGLINK),
                                                eventDetailObject.getString(PARAMETER_DOCUMENT),
                                                eventDetailObject.getString(PARAMETER_REGISTERTYPE),
                                                eventDetailObject.getString("msg")
                                        ));
                                    } else {
                                        upcomingEventList.add(new EventDetails(
                                                eventDetailObject.getString(PARAMETER_EVENTNAME),
                                                eventDetailObject.getString(PARAMETER_EVENTSTARTDATE),
                                                eventDetailObject.getString(PARAMETER_EVENTENDDATE),
                                                eventDetailObject.getString(PARAMETER_EVENTTIME),
                                                eventDetailObject.getString(PARAMETER_VENUE),
                                                eventDetailObject.getString(PARAMETER_FACULTY),
                                                eventDetailObject.getString(PARAMETER_REGISTRATIONFEES),
                                                eventDetailObject.getString(PARAMETER_CPEHOURS),
                                                eventDetailObject.getString(PARAMETER_SHORTDESC),
                                                eventDetailObject.getString(PARAMETER_REGSTARTDATE),
                                                eventDetailObject.getString(PARAMETER_REGENDDATE),
                                                eventDetailObject.getString(PARAMETER_EVENTDESC),
                                                eventDetailObject.getString(PARAMETER_DOCUMENT)
                                        ));
                                    }
                                }
                                // A new adapter is made over the same list after each load instead
                                // of notifying the old one.
                                adapter = new EventDetailListAdapter(upcomingEventList);
                                recyclerView.setAdapter(adapter);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                pagingLayout.setVisibility(View.GONE);
                                tvNoDataMsg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The adapter still points at the cleared list, so this redraws it
                            // empty before the error toast.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            Toast.makeText(getContext(), "Unable to load events", Toast.LENGTH_SHORT).show();
                        } finally {
                            // Runs after success or failure: the dialog always goes away and
                            // loaded turns true, so the same failed page is not refetched until a
                            // caller clears the flag.
                            if (pd.isShowing())
                                pd.dismiss();
                            loaded = true;
                        }
                    }

                    @Override
                    public void getData(String data1, String data2) {

                    }
                }).execute();
            } else {
                new NoInternetDialog().show(getActivity().getSupportFragmentManager(), "No Internet");
            }
        }
    }

    /**
     * Binds EventDetails rows to card views; it reads the fragment's isPastEvents, sp and download
     * fields directly, so card behavior follows the current mode at bind time.
     */
    class EventDetailListAdapter extends RecyclerView.Adapter<EventDetailListAdapter.ObjectHolder> {

        private ArrayList<EventDetails> eventDetailsList;

        public EventDetailListAdapter(ArrayList<EventDetails> eventDetailsList) {
            this.eventDetailsList = eventDetailsList;
        }

        @Override
        public ObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_member_events, parent, false);
            // The layout root is cast to CardView, so cardview_member_events must have a CardView
            // at its root; below Lollipop both elevations are set to 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ((CardView) view).setCardElevation(0);
                ((CardView) view).setMaxCardElevation(0);
            }
            return new ObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(ObjectHolder holder, int position) {
            final EventDetails eventDetails = eventDetailsList.get(position);

            String end_date = eventDetails.getEventEndDate();
            String start_date = eventDetails.getEventStartDate();
            String regEndDate = eventDetails.getRegEndDate(), regStartDate = eventDetails.getRegStartDate();
            // An empty end date shows the start date alone; otherwise both are shown as "start To
            // end".
            if (end_date.equals(""))
                holder.tvDayAndDate.setText(start_date);
            else
                holder.tvDayAndDate.setText(start_date + " To " + end_date);

            holder.tvEventName.setText(eventDetails.getEventName());
            holder.tvTopic.setText(eventDetails.getShortDesc());
            holder.tvTime.setText(eventDetails.getEventTime());
            holder.tvVenue.setText(eventDetails.getVenue());
            holder.tvFaculty.setText(eventDetails.getFaculty());
            holder.tvCpeHours.setText(eventDetails.getCpeHours());
            holder.tvRegDate.setText(regStartDate + " To " + regEndDate);
            holder.tvRegFees.setText(eventDetails.getRegFees());
            // Past cards never offer the register button and show the no-registration message.
            if (isPastEvents) {
                holder.btnReg.setVisibility(View.GONE);
                holder.tvNoRegMsg.setVisibility(View.VISIBLE);
            } else {
                holder.btnReg.setVisibility(View.VISIBLE);
                holder.tvNoRegMsg.setVisibility(View.GONE);
                regLink = eventDetails.getRegLink();
                String regtype = eventDetails.getRegisterType();

                // The two closed states hide the button and show the server's msg text; "Register"
                // shows a Register button; any other type, including an unexpected string, shows
                // Unregister.
                if (regtype.equals("Close-Registeration")) {
                    holder.btnReg.setVisibility(View.GONE);
                    holder.tvRegClosed.setVisibility(View.VISIBLE);
                    holder.tvRegClosed.setText(eventDetails.getMsg());
                } else if (regtype.equals("Close-Unregisteration")) {
                    holder.btnReg.setVisibility(View.GONE);
                    holder.tvRegClosed.setVisibility(View.VISIBLE);
                    holder.tvRegClosed.setText(eventDetails.getMsg());
                } else if (regtype.equals("Register")) {
                    holder.tvRegClosed.setVisibility(View.GONE);
                    holder.btnReg.setVisibility(View.VISIBLE);
                    holder.btnReg.setText("Register");
                } else {
                    holder.btnReg.setVisibility(View.VISIBLE);
                    holder.tvRegClosed.setVisibility(View.GONE);
                    holder.btnReg.setText("Unregister");
                }
            }

            // Opens registration with request code 2 when a member id is stored, otherwise login
            // with code 1 and the eventreg flag, both carrying the event's link; onActivityResult
            // reloads the list when either returns.
            holder.btnReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String MemberId = sp.getString("memberid", "");
                    if (!MemberId.equals("") && !MemberId.isEmpty()) {
                        Intent intent = new Intent(getActivity(), EventRegistrationActivity.class);
                        intent.putExtra("reglink", eventDetails.getRegLink());
                        startActivityForResult(intent, 2);
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("eventreg", true);
                        intent.putExtra("reglink", eventDetails.getRegLink());
                        startActivityForResult(intent, 1);
                        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            });

            holder.ibDownloadDoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty document string means no file; otherwise the last path segment
                    // becomes the saved file name, for example "a/b/c.pdf" gives "c.pdf".
                    if (!eventDetails.getDocument().equals("")) {
                        downloadUrl = eventDetails.getDocument();
                        Log.d("DOWNLOAD URL->", downloadUrl);
                        String name[] = downloadUrl.split("/");
                        fileName = name[name.length - 1];
                        Log.d("NAME", name[name.length - 1]);
                        // Starts the download at once if storage permission is already held,
                        // otherwise asks for it and continues in onRequestPermissionsResult.
                        askPermission(RUNTIME_PERMISSION);
                    } else
                        Toast.makeText(getContext(), "Document is not available!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return eventDetailsList.size();
        }

        /**
         * Caches the card's child views once per holder so binding does not search the layout each
         * time.
         */
        class ObjectHolder extends RecyclerView.ViewHolder {
            TextView tvEventName;
            TextView tvTopic;
            TextView tvDayAndDate;
            TextView tvTime;
            TextView tvVenue;
            TextView tvFaculty;
            TextView tvCpeHours;
            TextView tvRegDate;
            TextView tvRegFees;
            TextView tvRegClosed;
            TextView tvDesc;
            Button btnReg;
            TextView tvNoRegMsg;
            ImageButton ibDownloadDoc;

            public ObjectHolder(View itemView) {
                super(itemView);
                tvEventName = itemView.findViewById(R.id.tv_upcomingevent_eventname);
                tvTopic = itemView.findViewById(R.id.tv_upcomingevent_topic);

                tvDayAndDate = itemView.findViewById(R.id.tv_upcomingevent_dateandday);
                tvTime = itemView.findViewById(R.id.tv_upcomingevent_time);
                tvVenue = itemView.findViewById(R.id.tv_upcomingevent_venue);
                tvFaculty = itemView.findViewById(R.id.tv_upcomingevent_faculty);
                tvCpeHours = itemView.findViewById(R.id.tv_upcomingevent_cpehours);
                tvRegDate = itemView.findViewById(R.id.tv_upcomingevent_regdate);
                tvRegFees = itemView.findViewById(R.id.tv_upcomingevent_regfees);
                tvRegClosed = itemView.findViewById(R.id.tv_no_reg_close);
                tvNoRegMsg = itemView.findViewById(R.id.tv_no_reg_msg);
                btnReg = itemView.findViewById(R.id.btn_upcomingevent_register);
                ibDownloadDoc = itemView.findViewById(R.id.ib_download_doc);
            }
        }
    }

    /**
     * Plain holder for one event's strings; the 13-argument constructor is used for past events
     * and the 16-argument one for upcoming events.
     */
    private class EventDetails {
        String eventName;
        String eventStartDate;
        String eventEndDate;
        String eventTime;
        String venue;
        String faculty;
        String regFees;
        String cpeHours;
        String shortDesc;
        String regStartDate;
        String regEndDate;
        String eventDesc;
        String regLink;
        String document;
        String registerType;
        String msg;

        public EventDetails(String eventName, String eventStartDate, String eventEndDate, String eventTime, String venue, String faculty, String regFees, String cpeHours, String shortDesc, String regStartDate, String regEndDate, String eventDesc, String regLink, String document, String registerType) {
            this.eventName = eventName;
            this.eventStartDate = eventStartDate;
            this.eventEndDate = eventEndDate;
            this.eventTime = eventTime;
            this.venue = venue;
            this.faculty = faculty;
            this.regFees = regFees;
            this.cpeHours = cpeHours;
            this.shortDesc = shortDesc;
            this.regStartDate = regStartDate;
            this.regEndDate = regEndDate;
            this.eventDesc = eventDesc;
            this.regLink = regLink;
            this.document = document;
            this.registerType = registerType;
        }

        /**
         * Leaves regLink, registerType and msg null; the adapter does not read those for past
         * events because they sit in the non-past branch.
         */
        public EventDetails(String eventName, String eventStartDate, String eventEndDate, String eventTime, String venue, String faculty, String regFees, String cpeHours, String shortDesc, String regStartDate, String regEndDate, String eventDesc, String document) {
            this.eventName = eventName;
            this.eventStartDate = eventStartDate;
            this.eventEndDate = eventEndDate;
            this.eventTime = eventTime;
            this.venue = venue;
            this.faculty = faculty;
            this.regFees = regFees;
            this.cpeHours = cpeHours;
            this.shortDesc = shortDesc;
            this.regStartDate = regStartDate;
            this.regEndDate = regEndDate;
            this.eventDesc = eventDesc;
            this.document = document;
        }

        /**
         * Used for upcoming rows; msg is the text shown when registration or unregistration is
         * closed.
         */
        public EventDetails(String eventName, String eventStartDate, String eventEndDate, String eventTime, String venue, String faculty, String regFees, String cpeHours, String shortDesc, String regStartDate, String regEndDate, String eventDesc, String regLink, String document, String registerType, String msg) {
            this.eventName = eventName;
            this.eventStartDate = eventStartDate;
            this.eventEndDate = eventEndDate;
            this.eventTime = eventTime;
            this.venue = venue;
            this.faculty = faculty;
            this.regFees = regFees;
            this.cpeHours = cpeHours;
            this.shortDesc = shortDesc;
            this.regStartDate = regStartDate;
            this.regEndDate = regEndDate;
            this.eventDesc = eventDesc;
            this.regLink = regLink;
            this.document = document;
            this.registerType = registerType;
            this.msg = msg;
        }

        public String getEventName() {
            return eventName;
        }

        public String getEventStartDate() {
            return eventStartDate;
        }

        public String getEventEndDate() {
            return eventEndDate;
        }

        public String getEventTime() {
            return eventTime;
        }

        public String getVenue() {
            return venue;
        }

        public String getFaculty() {
            return faculty;
        }

        public String getRegFees() {
            return regFees;
        }

        public String getCpeHours() {
            return cpeHours;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public String getRegStartDate() {
            return regStartDate;
        }

        public String getRegEndDate() {
            return regEndDate;
        }

        public String getEventDesc() {
            return eventDesc;
        }

        public String getRegLink() {
            return regLink;
        }

        public String getDocument() {
            return document;
        }

        public String getRegisterType() {
            return registerType;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Mode buttons swap the URL, paging bar and button backgrounds, then force a reload; arrow
     * buttons move one page inside 1..totalPages.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pastevents:
                url = getString(R.string.base_URL) + getString(R.string.url_pastevents);
                pagingLayout.setVisibility(View.VISIBLE);
                btnPast.setBackgroundResource(R.drawable.button_grey_border);
                btnUpcoming.setBackgroundResource(R.drawable.button_border);
                isPastEvents = true;
                loaded = false;
                loadDetails();
                break;
            case R.id.btn_upcomingevents:
                url = getString(R.string.base_URL) + getString(R.string.url_upcomingevents);
                pagingLayout.setVisibility(View.GONE);
                btnUpcoming.setBackgroundResource(R.drawable.button_grey_border);
                btnPast.setBackgroundResource(R.drawable.button_border);
                isPastEvents = false;
                loaded = false;
                loadDetails();
                break;
            case R.id.btn_nextPage:
                loaded = false;
                // At the last page the arrow does nothing but clear loaded; for example with
                // totalPages 3 and pageNo 3 no request is sent.
                if (pageNo != totalPages) {
                    pageNo++;
                    loadDetails();
                    blankfocus.requestFocus();
                }
                break;
            case R.id.btn_previousPage:
                loaded = false;
                // On page 1 the previous arrow sends no request.
                if (pageNo > 1) {
                    pageNo--;
                    loadDetails();
                    blankfocus.requestFocus();
                }
                break;
        }
    }

    /**
     * Any returning activity triggers a reload; a login result of 201 for request code 1 also
     * refreshes the options menu and loads again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loaded = false;
        loadDetails();
        if (requestCode == 1) {
            if (resultCode == 201) {
                getActivity().invalidateOptionsMenu();
                loaded = false;
                loadDetails();
            }
        }
    }

    /**
     * Turns the page number into its decimal text and Base64-encodes its UTF-8 bytes; for example
     * 12 becomes "12", then "MTI=", with a trailing newline since the DEFAULT flag adds one. If
     * encoding throws, "0" is returned.
     */
    public String encodePageNo(int pageno) {
        String encoded = "0";
        String originalData = String.valueOf(pageno);

        try {
            encoded = Base64.encodeToString(originalData.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encoded;
    }

    /**
     * Starts the DownloadManager service with the stored URL, file name and an empty parameter map
     * when write-storage permission is granted and the code matches; otherwise asks for the
     * permission with the given code.
     */
    public void askPermission(int code) {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            if (code == RUNTIME_PERMISSION) {
                HashMap<String, String> params = new HashMap<>();
                Intent serviceIntent = new Intent(getContext(), DownloadManager.class);
                serviceIntent.putExtra("url", downloadUrl);
                serviceIntent.putExtra("parameters", params);
                serviceIntent.putExtra("filename", fileName);
                getContext().startService(serviceIntent);
            }
        } else
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RUNTIME_PERMISSION:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    HashMap<String, String> params = new HashMap<>();
                    Intent serviceIntent = new Intent(getContext(), DownloadManager.class);
                    serviceIntent.putExtra("url", downloadUrl);
                    serviceIntent.putExtra("parameters", params);
                    serviceIntent.putExtra("filename", fileName);
                    getContext().startService(serviceIntent);
                } else {
                    Toast.makeText(getActivity(), "You must grant permission to download document", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The page box's window token stands for the whole window, so this hides the keyboard
     * whichever view opened it.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etPageNo.getWindowToken(), 0);
    }


    /**
     * SHOW_IMPLICIT asks for the keyboard as a soft request, called when the page box gains focus.
     */
    private void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
