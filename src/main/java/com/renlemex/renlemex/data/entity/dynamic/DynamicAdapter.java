/*
 * Shows a form built from server-supplied rows in a RecyclerView and gathers what the user enters.
 * setItemsFromRowData turns each DynamicRow into a ListItem subclass and seeds the shared answers
 * map with a default for each keyed checkbox or text row. onCreateViewHolder inflates one layout
 * per view type, and onBindViewHolder fills the views and attaches listeners. Those listeners
 * either write into answers or send button and table taps through handleAction to an
 * OnActionSelectedListener. validateAnswers checks every Submittable item against answers.
 * DynamicDecoration reads the adapter's items by position to turn row styles into per-row offsets,
 * plus extra padding on the first and last rows.
 */
package com.renlemex.renlemex.data.entity.dynamic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata.DynamicRow;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata.DynamicRowData;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata.DynamicRowDataAction;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata.DynamicRowStyle;
import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata.DynamicRowStyleMargins;
import com.renlemex.renlemex.data.network.Networking;
import com.renlemex.renlemex.utils.FontUtils;
import com.renlemex.renlemex.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Items and answers are held apart: items describe what to draw, and answers hold the user's input
 * under each Submittable key. Replacing or rebinding items therefore leaves answers that were
 * already entered in place.
 */
public class DynamicAdapter extends RecyclerView.Adapter
{
    /**
     * View type codes returned by each ListItem.getViewType and switched on in onCreateViewHolder,
     * onBindViewHolder and DynamicDecoration; each code must stay distinct, and any code not
     * matched below falls back to the loading layout.
     */
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_FORM_LABEL = 2;
    public static final int TYPE_FORM_SECTION_HEADING = 3;
    public static final int TYPE_FORM_CHECKBOX = 4;
    public static final int TYPE_FORM_TEXTVIEW = 5;
    public static final int TYPE_FORM_TEXTFIELD = 6;
    public static final int TYPE_FORM_BUTTON = 7;
    public static final int TYPE_FORM_TABLE_ITEM = 8;

    public static final int TYPE_FORM_IMAGE = 9;

    public static final int TYPE_REFLECTION_HEADER = 101;

    /**
     * Rows in display order, indexed by adapter position; setItems and setItemsFromRowData replace
     * the whole list, and DynamicDecoration reads it through getItems.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Answer per Submittable key: a Boolean for checkboxes and a String for text rows. Bound views
     * write into it as the user acts, and validateAnswers reads it.
     */
    private ArrayMap<String, Object> answers = new ArrayMap<>();

    /**
     * When this is null, button and table taps are only logged and no action runs.
     */
    private OnActionSelectedListener onActionSelectedListener;
    private ViewHolderCreationListener viewHolderCreationListener;

    /**
     * Used for resources, string formatting, font loading and as the Glide request context.
     */
    private Context context;
    private LayoutInflater inflater;

    // extra top padding on the first item and bottom padding on the last item
    private int firstItemTopPadding = 0;
    private int lastItemBottomPadding = 0;

    /**
     * Leaves both edge paddings at 0, so DynamicDecoration adds nothing extra to the first or last
     * row.
     */
    public DynamicAdapter(Context context)
    {
        super();
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both paddings are added by DynamicDecoration straight onto the item offsets, so they are in
     * pixels; values of 0 or below are ignored there.
     */
    public DynamicAdapter(Context context, int firstItemTopPadding, int lastItemBottomPadding)
    {
        super();
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.firstItemTopPadding = firstItemTopPadding;
        this.lastItemBottomPadding = lastItemBottomPadding;
    }

    /**
     * Merges the default style first and then the row style, so each font attribute the row sets
     * overrides the default's. For example, if the default gives type and size 16 and the row
     * gives only a colour, the default's type and size are kept and the row's colour wins. Passing
     * shouldApplyStyle as true forces typeface and size to be set even with no font in either
     * style; the text then falls back to text_body and a typeface resolved from null type and
     * variant.
     */
    private void applyStyleToTextView(TextView textView, DynamicRowStyle rowStyle, DynamicRowStyle defaultRowStyle,
                                      boolean shouldApplyStyle)
    {
        // Starting size in pixels; it only reaches the view if shouldApplyStyle ends up true.
        float fontSizeToUse = context.getResources().getDimension(R.dimen.text_body);
        String fontTypeToUse = null;
        String fontVariantToUse = null;

        // apply default style if it exists
        if(defaultRowStyle != null && defaultRowStyle.getFont() != null)
        {
            // A font type takes priority over a font name when both are present.
            if(defaultRowStyle.getFont().getType() != null) {
                fontTypeToUse = defaultRowStyle.getFont().getType();
            } else if(defaultRowStyle.getFont().getName() != null) {
                fontTypeToUse = defaultRowStyle.getFont().getName();
            }

            if(defaultRowStyle.getFont().getVariant() != null) {
                fontVariantToUse = defaultRowStyle.getFont().getVariant();
            }

            // A size of 0 or below counts as unset and keeps whatever size was chosen so far.
            if(defaultRowStyle.getFont().getSize() > 0) {
                fontSizeToUse = ViewUtils.convertRelativeFontSize(context, defaultRowStyle.getFont().getSize());
            }

            if(defaultRowStyle.getFont().getColor() != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                // The colour is only changed when one is given, so a reused view keeps its earlier
                // colour unless the caller resets it first.
                textView.setTextColor(Color.parseColor(defaultRowStyle.getFont().getColor()));
            }

            // store that we should apply a style. This may be set to true further below
            shouldApplyStyle = true;
        }

        // apply custom style if it exists
        if(rowStyle != null && rowStyle.getFont() != null)
        {
            // This block runs after the default block, so any attribute set here replaces the
            // default's value for the same attribute.
            if(rowStyle.getFont().getType() != null) {
                fontTypeToUse = rowStyle.getFont().getType();
            } else if(rowStyle.getFont().getName() != null) {
                fontTypeToUse = rowStyle.getFont().getName();
            }

            if(rowStyle.getFont().getVariant() != null) {
                fontVariantToUse = rowStyle.getFont().getVariant();
            }

            if(rowStyle.getFont().getSize() > 0) {
                fontSizeToUse = ViewUtils.convertRelativeFontSize(context, rowStyle.getFont().getSize());
            }

            if(rowStyle.getFont().getColor() != null) {
                textView.setTextColor(Color.parseColor(rowStyle.getFont().getColor()));
            }

            // store that we should apply a style. This may be set to true further above
            shouldApplyStyle = true;
        }

        if(shouldApplyStyle)
        {
            // The chosen size is scaled once here, and setTextSize uses pixel units so the system
            // does not scale it a second time.
            fontSizeToUse = ViewUtils.scalePixelsToDisplay(context, fontSizeToUse);
            Typeface fontToUse = FontUtils.resolveTypeface(context, fontTypeToUse, fontVariantToUse);
            textView.setTypeface(fontToUse);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeToUse);
        }
    }

    /**
     * Swaps the circle background at once and fades the tick between fully hidden and fully shown.
     * A duration of 0, as used on bind, makes a reused row show its state without a visible fade.
     */
    private void checkCheckbox(CheckboxViewHolder vh, boolean checked, boolean animate)
    {
        int animateDuration = animate ? 100 : 0;
        int tickBackground = R.drawable.bg_survey_checkbox_circle;
        float tickAlpha = 0.0f;

        if(checked)
        {
            tickBackground = R.drawable.bg_survey_checkbox_circle_blue;
            tickAlpha = 1.0f;
        }

        vh.tickContainer.setBackgroundResource(tickBackground);
        vh.tick.animate().setDuration(animateDuration).alpha(tickAlpha).start();
    }

    /**
     * Maps one exact font name to the bundled font resource; every other name, including case
     * variants, gets Typeface.DEFAULT.
     */
    private Typeface getTypefaceForFont(String fontName)
    {
        // As an optimisation, it would make sense to store Typefaces in a HashMap

        if(fontName.equals("BarlowCondensed-Bold")) {
            return ResourcesCompat.getFont(context, R.font.barlowcondensed_bold);
        }
        return Typeface.DEFAULT;
    }

    /**
     * Routes a tapped action by its type string. "complete" and "submit" both call onSubmit,
     * "cancel" calls onCancel, and any other type calls onCustomAction with the row's data. A null
     * action does nothing, and the listener check comes first, so with no listener only a log line
     * is written.
     */
    private void handleAction(DynamicRowDataAction action, DynamicRowData data)
    {
        //TODO: This should probably be improved so that some of this functionality
        // is exposed to the implementing view.
        if(onActionSelectedListener != null)
        {
            Log.d("DYNAMIC_ADAPTER", "onActionSelectedListener != null. data: " + data);
            if(action != null)
            {
                if(action.getType().equals("complete") || action.getType().equals("submit")) {
                    onActionSelectedListener.onSubmit();
                } else if(action.getType().equals("cancel")) {
                    onActionSelectedListener.onCancel();
                } else {
                    onActionSelectedListener.onCustomAction(action, data);
                }
            }
        } else {
            Log.d("DYNAMIC_ADAPTER", "onActionSelectedListener = null");
        }
    }

    /**
     * Returns the live map the adapter writes into, so changes made by bound views show up in what
     * the caller holds.
     */
    public ArrayMap<String, Object> getAnswers() { return answers; }

    /**
     * Read by DynamicDecoration when it computes the first row's top offset.
     */
    public int getFirstItemTopPadding() {
        return firstItemTopPadding;
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Each item decides its own view type; this value picks both the layout in onCreateViewHolder
     * and the branch in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) { return items.get(position).getViewType(); }

    /**
     * Returns the live list; DynamicDecoration indexes it by adapter position.
     */
    public ArrayList<ListItem> getItems() { return items; }

    public int getLastItemBottomPadding() {
        return lastItemBottomPadding;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // TYPE_LOADING has no case, so a loading holder is created but nothing in it is bound.
        switch(items.get(position).getViewType())
        {
            case TYPE_FORM_LABEL:
            {
                // These casts hold because an item's view type fixes both its class and the holder
                // class chosen in onCreateViewHolder.
                LabelItem item = (LabelItem)items.get(position);
                LabelViewHolder vh = (LabelViewHolder)holder;

                vh.title.setText(item.getTitle());
                // Passing true makes a label always get its typeface and size set, so a reused
                // label view does not keep another label's font.
                applyStyleToTextView(vh.title, item.getStyle(), item.getDefaultStyle(), true);

                break;
            }
            case TYPE_FORM_SECTION_HEADING:
            {
                SectionHeaderItem item = (SectionHeaderItem)items.get(position);
                SectionHeaderViewHolder vh = (SectionHeaderViewHolder)holder;

                // The section header's style is not applied to text here; DynamicDecoration only
                // uses it for margins.
                vh.leftHeader.setText(item.getLeftTitle());
                vh.title.setText(item.getTitle());

                break;
            }
            case TYPE_FORM_CHECKBOX:
            {
                final CheckboxItem item = (CheckboxItem)items.get(position);
                final CheckboxViewHolder vh = (CheckboxViewHolder)holder;

                vh.title.setText(item.getTitle());

                // A missing key reads as unchecked; setItemsFromRowData normally seeds false for
                // every keyed checkbox.
                boolean checked = answers.containsKey(item.getKey()) ? (boolean)answers.get(item.getKey()) : false;

                // reset the checkbox but don't animate
                checkCheckbox(vh, checked, false);

                // The click handler reads answers again instead of using the value from bind time,
                // so it toggles whatever the map holds at the moment of the tap.
                vh.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        boolean checked = answers.containsKey(item.getKey()) ? (boolean)answers.get(item.getKey()) : false;
                        // Stores the new state as a Boolean under the item's key and then animates
                        // the tick to match.
                        answers.put(item.getKey(), !checked);
                        checkCheckbox(vh, !checked, true);
                    }
                });

                break;
            }
            case TYPE_FORM_TEXTVIEW:
            {
                final TextViewItem item = (TextViewItem)items.get(position);
                final TextViewViewHolder vh = (TextViewViewHolder) holder;

                vh.input.setHint(item.getHint());

                // The previous watcher must be removed before setText. Otherwise restoring this
                // row's text would fire a watcher tied to the item this holder showed before, and
                // write the text under that item's key.
                if(vh.textWatcher != null) {
                    vh.input.removeTextChangedListener(vh.textWatcher);
                }

                // A missing key shows an empty field; any stored value is cast to String.
                String currentText = answers.containsKey(item.getKey()) ?
                    (String)answers.get(item.getKey()) : "";
                vh.input.setText(currentText);

                // A new watcher is made on each bind so it refers to the current item's key; it is
                // kept on the holder so the next bind can detach it.
                vh.textWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Each change stores the field's full current text, so answers always
                        // holds the latest text, not just the change.
                        answers.put(item.getKey(), s.toString());
                    }
                };

                // The watcher is attached after setText, so restoring the saved text does not echo
                // back into answers.
                vh.input.addTextChangedListener(vh.textWatcher);

                break;
            }
            case TYPE_FORM_TEXTFIELD:
            {
                final TextFieldItem item = (TextFieldItem)items.get(position);
                final TextFieldViewHolder vh = (TextFieldViewHolder) holder;

                vh.leftTitle.setText(item.getLeftText());
                vh.input.setHint(item.getHint());

                // Same rebind order as the multi-line text case: detach the old watcher, restore
                // the text, then attach a watcher for this item's key.
                if(vh.textWatcher != null) {
                    vh.input.removeTextChangedListener(vh.textWatcher);
                }

                String currentText = answers.containsKey(item.getKey()) ?
                    (String)answers.get(item.getKey()) : "";
                vh.input.setText(currentText);

                vh.textWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        answers.put(item.getKey(), s.toString());
                    }
                };

                vh.input.addTextChangedListener(vh.textWatcher);

                break;
            }
            case TYPE_FORM_BUTTON:
            {
                final ButtonItem item = (ButtonItem)items.get(position);
                final ButtonViewHolder vh = (ButtonViewHolder) holder;

                // A null label leaves the button with empty text.
                vh.button.setText(item.getLabel());

                vh.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("DYNAMIC_ADAPTER", "Button on click");
                        // The whole row data goes with the action, so a custom action handler can
                        // read any field the row carried.
                        handleAction(item.getAction(), item.getData());
                    }
                });

                break;
            }
            case TYPE_REFLECTION_HEADER:
            {
                ReflectionHeaderViewHolder vh = (ReflectionHeaderViewHolder)holder;
                ReflectionHeaderItem item = (ReflectionHeaderItem)items.get(position);

                // Reflection header items are never built from row data here; they only arrive
                // through setItems.
                vh.title.setText(item.getTitle());
                vh.subtitle.setText(item.getSubtitle());


                break;
            }
            case TYPE_FORM_TABLE_ITEM:
            {
                final SurveyTableItem item = (SurveyTableItem)items.get(position);
                final SurveyTableViewHolder vh = (SurveyTableViewHolder) holder;

                vh.title.setText(item.getLabel());

                // The subtitle is shown only when it is non-empty; otherwise it is GONE so it
                // leaves no blank gap in the row.
                if(item.getData().getSubtitle() != null && !item.getData().getSubtitle().isEmpty())
                {
                    vh.subtitle.setText(item.getData().getSubtitle());
                    vh.subtitle.setVisibility(View.VISIBLE);
                } else {
                    vh.subtitle.setVisibility(View.GONE);
                }

                // Restore the layout's look first, so a recycled row does not keep the previous
                // row's style.
                vh.title.setTypeface(vh.defaultTypeface);
                vh.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh.defaultTextSize);
                vh.title.setTextColor(vh.defaultTextColors);

                // Only the row's own style is used, with no default style, and false is passed. A
                // style without a font therefore leaves the restored defaults in place.
                if(item.getStyle() != null)
                {
                    applyStyleToTextView(vh.title, item.getStyle(), null, false);
                }

                // The whole row is the tap target, not just the chevron or title.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAction(item.getAction(), item.getData());
                    }
                });

                break;
            }
            case TYPE_FORM_IMAGE:
            {
                final DynamicImageItem item = (DynamicImageItem) items.get(position);
                DynamicImageViewHolder vh = (DynamicImageViewHolder) holder;

                // With no URL, nothing is loaded and the ImageView is not touched on this bind.
                if(item.getUrl() != null)
                {
                    RequestOptions options = new RequestOptions();

                    // "cover" and "contain" set both the view's scale type and the matching Glide
                    // transform; a null or unknown mode keeps the scale type from the layout.
                    if(item.getContentMode() != null)
                    {
                        if(item.getContentMode().equals("cover"))
                        {
                            vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            options = options.centerCrop();
                        } else if(item.getContentMode().equals("contain"))
                        {
                            vh.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            options = options.centerInside();
                        } else if(item.getContentMode().equals("fill"))
                        {
                            // "fill" only sets FIT_XY on the view and adds no Glide transform, so
                            // the view stretches the decoded image to its bounds.
                            vh.image.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    // -1 is the value setItemsFromRowData uses when a row has no data; in that
                    // case the layout's height is kept.
                    if(item.getAspectRatio() != -1)
                    {

                        // calculate height
                        final ImageView ivToModify = vh.image;

                        // wait for layout so that the measured width is known
                        vh.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself before doing any work, so it runs
                                // only once for each bind.
                                ivToModify.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                ViewGroup.LayoutParams params = ivToModify.getLayoutParams();

                                double width = ivToModify.getMeasuredWidth();
                                // The ratio is height over width. For example, a measured width of
                                // 1080 with a ratio of 0.5 gives a height of 540; the result is
                                // truncated to an int.
                                int adjustedHeight = (int)(width * item.getAspectRatio());

                                // set height accordingly
                                params.height = adjustedHeight;
                                ivToModify.setLayoutParams(params);
                            }
                        });
                    }

                    // The item URL is first passed through Networking.getWellbeingUrl, and Glide
                    // loads the result into the view; a later load into the same view replaces
                    // this request.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Networking.getWellbeingUrl(item.getUrl()));
                    requestBuilder.apply(options);
                    requestBuilder.into(vh.image);
                }

                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Each known view type gets its own layout and holder class; the holder classes must match
        // the casts in onBindViewHolder.
        RecyclerView.ViewHolder vh = null;

        if(viewType == TYPE_FORM_LABEL)
        {
            View view = inflater.inflate(R.layout.listitem_survey_label, parent, false);
            vh = new LabelViewHolder(view);
        } else if(viewType == TYPE_FORM_SECTION_HEADING) {
            View view = inflater.inflate(R.layout.listitem_survey_section_header, parent, false);
            vh = new SectionHeaderViewHolder(view);
        } else if(viewType == TYPE_FORM_CHECKBOX) {
            View view = inflater.inflate(R.layout.listitem_survey_checkbox, parent, false);
            vh = new CheckboxViewHolder(view);
        } else if(viewType == TYPE_FORM_TEXTVIEW) {
            View view = inflater.inflate(R.layout.listitem_survey_textview, parent, false);
            vh = new TextViewViewHolder(view);
        } else if(viewType == TYPE_FORM_TEXTFIELD) {
            View view = inflater.inflate(R.layout.listitem_survey_textfield, parent, false);
            vh = new TextFieldViewHolder(view);
        } else if(viewType == TYPE_FORM_BUTTON) {
            View view = inflater.inflate(R.layout.listitem_survey_button, parent, false);
            vh = new ButtonViewHolder(view);
        } else if(viewType == TYPE_REFLECTION_HEADER) {
            View view = inflater.inflate(R.layout.listitem_support_reflection_survey_header, parent, false);
            vh = new ReflectionHeaderViewHolder(view);
        } else if(viewType == TYPE_FORM_TABLE_ITEM) {
            View view = inflater.inflate(R.layout.listitem_survey_table_item, parent, false);
            vh = new SurveyTableViewHolder(view);
        } else if(viewType == TYPE_FORM_IMAGE) {
            View view = inflater.inflate(R.layout.listitem_dynamic_image, parent, false);
            vh = new DynamicImageViewHolder(view);
        } else {
            // TYPE_LOADING and any code not listed above both get the generic loading layout.
            View view = inflater.inflate(R.layout.listitem_generic_loading, parent, false);
            vh = new LoadingViewHolder(view);
        }

        // Called with each newly created holder before RecyclerView binds it, so a caller can
        // adjust views once per holder.
        if(viewHolderCreationListener != null) {
            viewHolderCreationListener.viewHolderCreated(viewType, vh);
        }

        return vh;
    }

    /**
     * The adapter keeps the given map and writes new input into it. Every row is rebound, so
     * checkboxes and fields show the new values.
     */
    public void setAnswers(ArrayMap<String, Object> answers)
    {
        this.answers = answers;
        this.notifyDataSetChanged();
    }

    /**
     * Takes the list as given and does not change answers; this is how row types not built from
     * row data, such as reflection headers or loading rows, get shown.
     */
    public void setItems(ArrayList<ListItem> items)
    {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds items from rows and keeps existing answers, only adding defaults for keys not yet
     * present; a null rows array gives an empty list. Row types are matched by exact string, and
     * any unknown type is skipped.
     */
    public void setItemsFromRowData(DynamicRow[] rows, DynamicRowStyle defaultStyle)
    {
        items = new ArrayList<>();

        if(rows != null)
        {
            for(DynamicRow row : rows)
            {
                if(row.getType().equals("label"))
                {
                    // A label with no data or no text shows a fixed fallback string instead of an
                    // empty row.
                    String text = row.getData() != null && row.getData().getText() != null ? row.getData().getText() : "Oopsie Woopsie";
                    items.add(new LabelItem(text, row.getStyle(), defaultStyle));
                } else if(row.getType().equals("sectionHeader") || row.getType().equals("questionHeader")) {

                    String leftText = null;
                    String mainText = null;

                    if(row.getData() != null) {
                        leftText = row.getData().getLeftText() != null ? row.getData().getLeftText() : null;
                        mainText = row.getData().getMainText() != null ? row.getData().getMainText() : null;
                    }

                    items.add(new SectionHeaderItem(leftText, mainText, row.getStyle()));
                } else if(row.getType().equals("checkbox")) {
                    String label = null;
                    String groupId = null;

                    if(row.getData() != null) {
                        label = row.getData().getText();
                        groupId = row.getData().getGroupId();
                    }

                    // The checkbox item is added before its default is seeded, and only keyed rows
                    // get a default.
                    items.add(new CheckboxItem(row.getData().getKey(), label, groupId, row.getStyle()));

                    // set default answer if exists, so the validation works
                    if(row.getData().getKey() != null)
                    {
                        // Defaults go in only for absent keys, so answers from an earlier call or
                        // from setAnswers survive a rebuild.
                        if(!answers.containsKey(row.getData().getKey())) {
                            answers.put(row.getData().getKey(), false);
                        }
                    }

                } else if(row.getType().equals("textView")) {
                    String hint = null;

                    if(row.getData() != null) {
                        hint = row.getData().getText();
                    }

                    // The text row's hint comes from the data's text field, and its key is used
                    // for both the answer and validation.
                    items.add(new TextViewItem(row.getData().getKey(), hint, row.getStyle()));

                    // set default answer if exists, so the validation works
                    if(row.getData().getKey() != null)
                    {
                        if(!answers.containsKey(row.getData().getKey())) {
                            // An empty string counts as present for validateAnswers, so a seeded
                            // text row passes the missing-key check.
                            answers.put(row.getData().getKey(), "");
                        }
                    }

                } else if(row.getType().equals("textField")) {
                    String leftText = null;
                    String hint = null;

                    // The hint is only read when a left text is present; without a left text, both
                    // leftText and hint stay null.
                    if(row.getData().getLeftText() != null) {
                        leftText = row.getData().getLeftText();
                        hint = row.getData().getText();
                    }

                    items.add(new TextFieldItem(row.getData().getKey(), leftText, hint, row.getStyle()));

                    // set default answer if exists, so the validation works
                    if(row.getData().getKey() != null)
                    {
                        if(!answers.containsKey(row.getData().getKey())) {
                            answers.put(row.getData().getKey(), "");
                        }
                    }

                } else if(row.getType().equals("button")) {

                    String title = null;
                    DynamicRowDataAction action = null;

                    if(row.getData() != null) {
                        title = row.getData().getTitle();
                        action = row.getData().getAction();

                        Log.d("DYNAMIC_ADAPTER", "button item label: " + title);
                    }

                    // The button keeps the whole row data as well as its action, so handleAction
                    // can forward it to onCustomAction.
                    items.add(new ButtonItem(row.getData().getKey(), title, action, row.getData(), row.getStyle()));
                }
                else if(row.getType().equals("tableItem"))
                {

                    String title = null;
                    DynamicRowDataAction action = null;

                    if(row.getData() != null) {
                        title = row.getData().getTitle();
                        action = row.getData().getAction();
                    }

                    // A table item keeps the whole row data, and its subtitle is read from that
                    // data at bind time.
                    items.add(new SurveyTableItem(title, action, row.getStyle(), row.getData()));
                }
                else if(row.getType().equals("image")) {

                    String url = null;
                    String contentMode = null;
                    // -1 marks "no aspect ratio" and stays if the row has no data.
                    double aspectRatio = -1;

                    if(row.getData() != null)
                    {
                        url = row.getData().getUrl();
                        contentMode = row.getData().getContentMode();
                        aspectRatio = row.getData().getAspectRatio();
                    }

                    items.add(new DynamicImageItem(url, contentMode, aspectRatio, row.getStyle()));

                }
            }
        }

        // A single full refresh after the rebuild, because items is a new list.
        this.notifyDataSetChanged();
    }

    public void setOnActionSelectedListener(OnActionSelectedListener onActionSelectedListener) {
        this.onActionSelectedListener = onActionSelectedListener;
    }

    public void setViewHolderCreationListener(ViewHolderCreationListener viewHolderCreationListener) {
        this.viewHolderCreationListener = viewHolderCreationListener;
    }

    /**
     * Starts from success and clears it when any Submittable item has no answer or has a null
     * answer. Only a missing key also sets an error message, and a later failure overwrites an
     * earlier message, so the last one wins. Button, label, header, table and image items are not
     * checked.
     */
    public ValidationResult validateAnswers()
    {
        ValidationResult result = new ValidationResult();
        result.setSuccess(true);

        if(items != null && answers != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof Submittable) {
                    Submittable item = (Submittable) items.get(i);

                    // ArrayMap.containsKey tests for the key itself, so a key stored with a null
                    // value passes this check and is handled in the else branch.
                    if (!answers.containsKey(item.getKey())) {
                        result.setSuccess(false);

                        // Used when the item has no title. TextFieldItem and TextViewItem always
                        // return null, so only checkboxes get the titled message.
                        String errorMessage = "Please provide all fields, no fields can be left blank.";

                        if (item.getTitle() != null) {
                            // Formats the resource string with the item's title as its argument.
                            errorMessage = context.getString(R.string.generic_form_validation_complete_field, item.getTitle());
                        }

                        result.setError(errorMessage);
                    } else {
                        // A null value fails validation but leaves the error unchanged, so
                        // getError may be null or hold another item's message.
                        if (answers.get(item.getKey()) == null) {
                            result.setSuccess(false);
                        }
                        else if(answers.get(item.getKey()) instanceof String)
                        {
                            String answer = (String)answers.get(item.getKey());
                            answer.length();
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Holds the single ImageView that onBindViewHolder loads into and resizes.
     */
    public class DynamicImageViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView image;

        public DynamicImageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.ivImage);
        }
    }

    /**
     * A non-static inner class, so each instance belongs to an adapter instance;
     * setItemsFromRowData creates these for "image" rows.
     */
    public class DynamicImageItem extends ListItem
    {
        private String url;
        private String contentMode;
        private DynamicRowStyle style;

        /**
         * Height divided by width; -1 means keep the layout's height.
         */
        private double aspectRatio;

        public DynamicImageItem(String url, String contentMode, double aspectRatio, DynamicRowStyle style)
        {
            super();
            this.url = url;
            this.contentMode = contentMode;
            this.aspectRatio = aspectRatio;

            this.style = style;
        }

        public double getAspectRatio() {
            return aspectRatio;
        }

        public String getContentMode() {
            return contentMode;
        }

        public DynamicRowStyle getStyle() {
            return style;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int getViewType() {
            return TYPE_FORM_IMAGE;
        }
    }

    /**
     * A tappable row whose action and full row data go to handleAction; its style sets the title
     * font and the row's margins.
     */
    public static class SurveyTableItem extends ListItem
    {
        private String label;
        private DynamicRowDataAction action;
        private DynamicRowStyle style;

        private DynamicRowData data;

        public SurveyTableItem(String label, DynamicRowDataAction action, DynamicRowStyle style, DynamicRowData data)
        {
            super();
            this.label = label;
            this.action = action;
            this.style = style;
            this.data = data;
        }

        public DynamicRowDataAction getAction() {
            return action;
        }

        public DynamicRowData getData() {
            return data;
        }

        public String getLabel() {
            return label;
        }

        public DynamicRowStyle getStyle() {
            return style;
        }

        @Override
        public int getViewType() {
            return TYPE_FORM_TABLE_ITEM;
        }
    }

    /**
     * The default typeface, size and colours are captured here, right after inflation and before
     * any bind changes them, so onBindViewHolder can restore the layout's look.
     */
    public class SurveyTableViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView subtitle;

        public ImageView chevron;
        public View divider;

        public Typeface defaultTypeface;
        public float defaultTextSize;
        public ColorStateList defaultTextColors;

        public SurveyTableViewHolder(View itemView)
        {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
            chevron = itemView.findViewById(R.id.ivChevron);

            // getTextSize returns pixels, which matches the pixel unit used when onBindViewHolder
            // restores it.
            defaultTypeface = title.getTypeface();
            defaultTextSize = title.getTextSize();
            defaultTextColors = title.getTextColors();
            divider = itemView.findViewById(R.id.vDivider);
        }
    }

    /**
     * A header with a title and subtitle, never built from row data; it must be supplied through
     * setItems.
     */
    public static class ReflectionHeaderItem extends ListItem
    {
        private String title;
        private String subtitle;

        public ReflectionHeaderItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_REFLECTION_HEADER;
        }
    }

    public static class ReflectionHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView subtitle;

        public ReflectionHeaderViewHolder(View itemView)
        {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * A placeholder row with no data; it binds nothing and uses the generic loading layout.
     */
    public static class LoadingItem extends ListItem
    {
        public LoadingItem()
        {
            super();
        }

        @Override
        public int getViewType() {
            return TYPE_LOADING;
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public LoadingViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * A single-line input with a caption. It is Submittable, so its key must be in answers for
     * validation to pass, and its null title gives the generic error message.
     */
    public static class TextFieldItem extends ListItem implements Submittable
    {
        private String key;
        private String leftText;
        private String hint;
        private DynamicRowStyle style;

        public TextFieldItem(String key, String leftText, String hint, DynamicRowStyle style)
        {
            super();
            this.key = key;
            this.leftText = leftText;
            this.hint = hint;
            this.style = style;
        }

        public String getHint() {
            return hint;
        }

        @Override
        public String getKey() { return key; }

        public String getLeftText() {
            return leftText;
        }

        public DynamicRowStyle getStyle() {
            return style;
        }

        @Override
        public String getTitle() { return null; }

        @Override
        public int getViewType() {
            return TYPE_FORM_TEXTFIELD;
        }
    }

    public static class TextFieldViewHolder extends RecyclerView.ViewHolder
    {
        public TextView leftTitle;
        public EditText input;

        /**
         * Null until the first bind; afterwards it holds the watcher to detach on the next bind.
         */
        public TextWatcher textWatcher;

        public TextFieldViewHolder(View itemView)
        {
            super(itemView);

            leftTitle = itemView.findViewById(R.id.tvLeftTitle);
            input = itemView.findViewById(R.id.etInput);
        }
    }

    /**
     * Not Submittable, so its key is stored but never validated; taps go through handleAction with
     * its action and data.
     */
    public static class ButtonItem extends ListItem
    {
        private String key;
        private String label;
        private DynamicRowDataAction action;
        private DynamicRowData data;
        private DynamicRowStyle style;

        public ButtonItem(String key, String label, DynamicRowDataAction action, DynamicRowData data, DynamicRowStyle style)
        {
            super();
            this.key = key;
            this.label = label;
            this.action = action;
            this.data = data;
            this.style = style;
        }

        public DynamicRowDataAction getAction() { return action; }

        public DynamicRowData getData() { return data; }

        public String getKey() { return key; }

        public String getLabel() { return label; }

        public DynamicRowStyle getStyle() { return style; }

        @Override
        public int getViewType() {
            return TYPE_FORM_BUTTON;
        }
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder
    {
        public Button button;

        public ButtonViewHolder(View itemView)
        {
            super(itemView);

            button = itemView.findViewById(R.id.btnButton);
        }
    }

    /**
     * A multi-line free-text input with only a hint. Its answer is the text under its key, and its
     * null title gives the generic error message.
     */
    public static class TextViewItem extends ListItem implements Submittable
    {
        private String key;
        private String hint;
        private DynamicRowStyle style;

        public TextViewItem(String key, String hint, DynamicRowStyle style)
        {
            super();
            this.key = key;
            this.hint = hint;
            this.style = style;
        }

        public String getHint() {
            return hint;
        }

        @Override
        public String getKey() { return key; }

        public DynamicRowStyle getStyle() {
            return style;
        }

        @Override
        public String getTitle() { return null;  }

        @Override
        public int getViewType() {
            return TYPE_FORM_TEXTVIEW;
        }
    }

    public static class TextViewViewHolder extends RecyclerView.ViewHolder
    {
        public EditText input;
        /**
         * Null until the first bind; kept so the next bind can detach it before restoring text.
         */
        public TextWatcher textWatcher;

        public TextViewViewHolder(View itemView)
        {
            super(itemView);

            input = itemView.findViewById(R.id.etInput);
        }
    }

    /**
     * A toggle whose answer is a Boolean under its key. Its title is shown in the row and also
     * used in the validation error message.
     */
    public static class CheckboxItem extends ListItem implements Submittable
    {
        private String groupId;
        private String key;
        private String title;
        private DynamicRowStyle style;

        private boolean debugChecked = false;

        public CheckboxItem(String key, String title, String groupId, DynamicRowStyle style)
        {
            super();
            this.key = key;
            this.title = title;
            this.groupId = groupId;
            this.style = style;
        }

        public String getGroupId() {
            return groupId;
        }

        @Override
        public String getKey() { return key; }

        public DynamicRowStyle getStyle() {
            return style;
        }

        @Override
        public String getTitle() { return title; }

        @Override
        public int getViewType() {
            return TYPE_FORM_CHECKBOX;
        }

        public boolean isDebugChecked() {
            return debugChecked;
        }

        public void setDebugChecked(boolean debugChecked) {
            this.debugChecked = debugChecked;
        }
    }

    /**
     * tickContainer shows the circle background and tick fades in and out; checkCheckbox changes
     * both.
     */
    public static class CheckboxViewHolder extends RecyclerView.ViewHolder
    {
        public FrameLayout tickContainer;
        public ImageView tick;
        public TextView title;

        public CheckboxViewHolder(View itemView) {
            super(itemView);

            tickContainer = itemView.findViewById(R.id.flTick);
            tick = itemView.findViewById(R.id.ivTick);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * A two-part heading; its style is used only by DynamicDecoration for margins.
     */
    public static class SectionHeaderItem extends ListItem
    {
        private String leftTitle;
        private String title;
        private DynamicRowStyle style;

        public SectionHeaderItem(String leftTitle, String title, DynamicRowStyle style)
        {
            super();
            this.leftTitle = leftTitle;
            this.title = title;
            this.style = style;
        }

        public String getLeftTitle() {
            return leftTitle;
        }

        public DynamicRowStyle getStyle() {
            return style;
        }

        public String getTitle() { return title;
        }

        @Override
        public int getViewType() {
            return TYPE_FORM_SECTION_HEADING;
        }
    }

    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView leftHeader;
        public TextView title;

        public SectionHeaderViewHolder(View itemView)
        {
            super(itemView);

            leftHeader = itemView.findViewById(R.id.tvLeftTitle);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Carries both the row style and the default style so applyStyleToTextView can merge them on
     * bind.
     */
    public static class LabelItem extends ListItem
    {
        private String title;
        private DynamicRowStyle style;
        private DynamicRowStyle defaultStyle;

        public LabelItem(String title, DynamicRowStyle style, DynamicRowStyle defaultStyle)
        {
            super();
            this.title = title;
            this.style = style;
            this.defaultStyle = defaultStyle;
        }

        public DynamicRowStyle getDefaultStyle() { return defaultStyle; }

        public DynamicRowStyle getStyle() {
            return style;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int getViewType() {
            return TYPE_FORM_LABEL;
        }
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;

        public LabelViewHolder(View itemView)
        {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Computes each row's offsets: default margins first, then per-side margins from the row
     * style, then the adapter's extra padding on the first and last rows.
     */
    public static class DynamicDecoration extends RecyclerView.ItemDecoration
    {
        private int paddingMedium;
        private int paddingLarge;

        private Rect defaultMargins;
        private Context context;

        /**
         * The Rect passed here is stored as given with no unit conversion, unlike one passed to
         * setDefaultMargins.
         */
        public DynamicDecoration(Context context, Rect defaultMargins)
        {
            this.context = context;
            this.defaultMargins = defaultMargins;

            this.paddingMedium = (int)context.getResources().getDimension(R.dimen.padding_medium);
            this.paddingLarge = (int)context.getResources().getDimension(R.dimen.padding_large);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
        {
            // The base call zeroes outRect, so any side not set below ends up as 0.
            super.getItemOffsets(outRect, view, parent, state);

            // The RecyclerView's adapter must be a DynamicAdapter, or this cast throws
            // ClassCastException.
            DynamicAdapter adapter = (DynamicAdapter)parent.getAdapter();

            int viewType = parent.getChildViewHolder(view).getItemViewType();
            int position = parent.getChildAdapterPosition(view);

            DynamicRowStyleMargins margins = null;

            // apply the default margins first, so then if the root style margins set (down below)
            // the default margins will be overwritten... thus making the root style margins
            // more important

            if(defaultMargins != null) {
                // Defaults are copied into outRect first so the style margins below can replace
                // them one side at a time.
                outRect.set(defaultMargins);
            }

            // Each branch casts the item at this position to the class tied to its view type.
            // Reflection header and loading rows match no branch and keep only the default
            // margins.
            if(viewType == TYPE_FORM_LABEL)
            {
                LabelItem item = (LabelItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }
            else if(viewType == TYPE_FORM_SECTION_HEADING)
            {
                SectionHeaderItem item = (SectionHeaderItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }
            else if(viewType == TYPE_FORM_CHECKBOX)
            {
                CheckboxItem item = (CheckboxItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }
            else if(viewType == TYPE_FORM_TEXTVIEW)
            {
                TextViewItem item = (TextViewItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }
            else if(viewType == TYPE_FORM_TEXTFIELD)
            {
                TextFieldItem item = (TextFieldItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }
            else if(viewType == TYPE_FORM_BUTTON)
            {
                ButtonItem item = (ButtonItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }
            else if(viewType == TYPE_FORM_TABLE_ITEM)
            {
                // make tableItem view stretch full horizontal
                outRect.left = 0;
                outRect.right = 0;

                SurveyTableItem item = (SurveyTableItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }
            else if(viewType == TYPE_FORM_IMAGE)
            {
                DynamicImageItem item = (DynamicImageItem)adapter.getItems().get(position);

                if(item.getStyle() != null && item.getStyle().getMargins() != null) {
                    margins = item.getStyle().getMargins();
                }
            }

            // Each side is replaced only when its margin is 0 or more, so a negative value keeps
            // the default. For example, with defaults of 16 on the left and 8 on top, a style with
            // top 0 and left -1 gives top as the converted 0 and leaves left at 16.
            if(margins != null)
            {
                if(margins.getLeft() >= 0) outRect.left = (int)ViewUtils.pixelsToDP(context, margins.getLeft());
                if(margins.getRight() >= 0) outRect.right = (int)ViewUtils.pixelsToDP(context, margins.getRight());
                if(margins.getTop() >= 0) outRect.top = (int)ViewUtils.pixelsToDP(context, margins.getTop());
                if(margins.getBottom() >= 0) outRect.bottom = (int)ViewUtils.pixelsToDP(context, margins.getBottom());
            }

            // extra padding above the first item and below the last item
            if(position == 0)
            {
                // The extra padding is added on top of the chosen top offset, not in place of it.
                if(adapter.getFirstItemTopPadding() > 0) {
                    outRect.top += adapter.getFirstItemTopPadding();
                }
            }
            // In a one-row list, position 0 is also the last position, so that row gets both extra
            // paddings.
            if(position == adapter.getItemCount() - 1)
            {
                if(adapter.getLastItemBottomPadding() > 0) {
                    outRect.bottom += adapter.getLastItemBottomPadding();
                }
            }
        }

        /**
         * Converts the given Rect in place with ViewUtils.pixelsToDP, so the caller's Rect is
         * changed as well. Passing the same Rect again would convert its values a second time.
         */
        public void setDefaultMargins(Rect defaultMargins) {
            this.defaultMargins = defaultMargins;

            if(defaultMargins != null)
            {
                // Only positive sides are converted; sides of 0 or below are kept as they are.
                if(defaultMargins.top > 0) defaultMargins.top = (int)ViewUtils.pixelsToDP(context, defaultMargins.top);
                if(defaultMargins.left > 0) defaultMargins.left = (int)ViewUtils.pixelsToDP(context, defaultMargins.left);
                if(defaultMargins.bottom > 0) defaultMargins.bottom = (int)ViewUtils.pixelsToDP(context, defaultMargins.bottom);
                if(defaultMargins.right > 0) defaultMargins.right = (int)ViewUtils.pixelsToDP(context, defaultMargins.right);
            }
        }
    }

    // items whose answers are stored under a key and validated
    public interface Submittable
    {
        /**
         * The key under which the answer is stored in the answers map and checked by
         * validateAnswers.
         */
        String getKey();
        /**
         * The name shown in the validation message; null falls back to the generic message.
         */
        String getTitle();
    }

    /**
     * Receives button and table-row taps from handleAction; implementers must handle submit,
     * cancel and any other action type.
     */
    public static abstract class OnActionSelectedListener
    {
        public abstract void onSubmit();
        public abstract void onCancel();

        public abstract void onCustomAction(DynamicRowDataAction action, DynamicRowData data);
    }

    /**
     * Gets each holder right after onCreateViewHolder builds it, along with its view type.
     */
    public static abstract class ViewHolderCreationListener
    {
        public abstract void viewHolderCreated(int viewType, RecyclerView.ViewHolder viewHolder);
    }

    /**
     * success starts false; validateAnswers sets it true, then false on failure. error holds the last
     * failure message.
     */
    public static class ValidationResult
    {
        /**
         * Stays null until a Submittable item's key is missing from answers.
         */
        private String error;
        private boolean success;

        public String getError() {
            return error;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
