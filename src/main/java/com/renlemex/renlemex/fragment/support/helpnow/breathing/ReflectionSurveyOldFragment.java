/*
 * Builds a scrollable reflection survey as one RecyclerView whose rows come from a fixed list of
 * ListItem subclasses. Each subclass reports a view-type constant, which the adapter uses to
 * create and bind the matching ViewHolder. Typed and tapped answers go into a shared string map
 * keyed by question key, and each bind reads that map back, so recycled rows show the current
 * answer. A status bar spacer fades in as the list scrolls, and its height follows the status bar
 * height that the activity-scoped view model publishes. The fragment casts its host to
 * MainActivity to read that height and to hide or show the activity's own spacer on resume and
 * pause.
 */
package com.renlemex.renlemex.fragment.support.helpnow.breathing;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.ListItem;
import com.renlemex.renlemex.data.model.SystemBarViewModel;
import com.renlemex.renlemex.navigator.Navigator;
import com.renlemex.renlemex.utils.ViewUtils;

import java.util.ArrayList;

public class ReflectionSurveyOldFragment extends Fragment {
    /**
     * View-type constants returned by each ListItem subclass's getViewType and compared in
     * onCreateViewHolder, onBindViewHolder and the decoration; the values must stay distinct so
     * each row type maps to exactly one holder class.
     */
    public static final int TYPE_STATUS_BAR_SPACE = 0;
    public static final int TYPE_CONTAINER_TOP = 1;
    public static final int TYPE_CONTAINER_BOTTOM = 2;
    public static final int TYPE_TITLE = 3;
    public static final int TYPE_MESSAGE = 4;
    public static final int TYPE_QUESTION = 5;
    public static final int TYPE_INPUT_TEXT_SINGLE = 6;
    public static final int TYPE_INPUT_CHECKBOX = 7;
    public static final int TYPE_BUTTON = 8;
    /**
     * Row model filled by setupList; adapter positions are indices into this list, so position 0
     * is the status bar spacer row that is rebound when the bar height changes.
     */
    private ArrayList<ListItem> items = new ArrayList<>();
    private ReflectionAdapter adapter;
    private SystemBarViewModel systemBarViewModel;
    private RecyclerView rvItems;
    private View vStatusBarSpace;
    private ImageView ivImage;
    /**
     * Pixel sizes and colour read once in onCreateView and reused by the decoration, the container
     * drawables and the holder constructors, so they must be set before the adapter creates any
     * view.
     */
    private int paddingMedium;
    private int paddingLarge;
    private int blackTransparentColour;

    private LinearLayoutManager layoutManager;
    /**
     * Answers as text keyed by question key ("q1", "q2", "q3"): text rows store what was typed and
     * checkbox rows store the chosen option's value, so each key holds one answer at a time.
     */
    private ArrayMap<String, String> answers = new ArrayMap<>();

    /**
     * Returns null for a key that was never set, which checkbox binding treats as no option chosen
     * and text binding passes straight to setText.
     */
    private String getAnswer(String key) {
        if (answers.containsKey(key)) {
            return answers.get(key);
        }
        return null;
    }

    /**
     * Overwrites any earlier answer for the key; for checkboxes this replacement is what deselects
     * the other option of the same question.
     */
    private void setAnswer(String key, String value) {
        answers.put(key, value);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_support_reflection_survey, container, false);

        vStatusBarSpace = v.findViewById(R.id.vStatusBarSpace);
        ivImage = v.findViewById(R.id.ivImage);
        rvItems = v.findViewById(R.id.rvItems);

        // Scoped to the activity, so the status bar height it publishes is shared with the host
        // activity rather than owned by this fragment.
        systemBarViewModel = ViewModelProviders.of(getActivity()).get(SystemBarViewModel.class);

        paddingMedium = (int) getResources().getDimension(R.dimen.padding_medium);
        paddingLarge = (int) getResources().getDimension(R.dimen.padding_large);
        blackTransparentColour = getResources().getColor(R.color.black_transparent);

        adapter = new ReflectionAdapter();
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvItems.setAdapter(adapter);
        rvItems.setLayoutManager(layoutManager);
        rvItems.addItemDecoration(new ReflectionDecoration());

        // Fades the spacer in as content scrolls under it: scrollY accumulates dy, and alpha
        // reaches 1 after 2 × paddingLarge pixels. With paddingLarge 32, scrolling down 16 gives
        // alpha 0.25 and 64 or more gives 1; scrolling back up subtracts dy, so the alpha falls
        // again.
        rvItems.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollY += dy;
                float percentation = Math.min(1, (float) scrollY / (paddingLarge * 2));
                vStatusBarSpace.setAlpha(percentation);
            }
        });

        // setupList fills the rows before the first layout pass, and setupStatusBarProtector sizes
        // the spacer from the current height before any change is observed.
        setupList();
        setupStatusBarProtector();

        // On a height change the spacer is resized and row 0, the StatusBarItem, is rebound so its
        // in-list height matches. Observing with the view lifecycle owner stops these callbacks
        // once the view is destroyed.
        systemBarViewModel.statusBarHeight.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer height) {
                setupStatusBarProtector();

                adapter.notifyItemChanged(0);
            }
        });

        return v;
    }

    /**
     * The order of adds is the display order: spacer row, top cap, title, intro message, then each
     * question followed by its input rows, the submit button and the bottom cap. Both checkbox
     * rows share key "q2", which makes them one single-choice group; only the second passes
     * lastItem true, so its divider is hidden.
     */
    private void setupList() {
        items.add(new StatusBarItem());
        items.add(new ContainerTopItem());
        items.add(new TitleItem("Belly Breathing", "Reflection"));
        items.add(new MessageItem("The following questions are created to help you reflect and improve on your wellbeing after performing the 4-7-8 breathing exercise. Answer them to the best of your ability to help you identify how you can improve your wellbeing."));

        items.add(new QuestionItem("Q1", "What effects do you notice as you sit and do the 4-7-8 breathing exercise?"));
        items.add(new TextInputItem("q1", "Comment here..."));

        items.add(new QuestionItem("Q2", "Is the 4-7-8 breathing exercise helping you feel calmer?"));
        items.add(new CheckboxItem("q2", "Yes", "1", false));
        items.add(new CheckboxItem("q2", "No", "0", true));

        items.add(new QuestionItem("Q3", "After finishing the 4-7-8 breathing exercise, outline a positive and purposeful choice about what you want to do next"));
        items.add(new TextInputItem("q3", "Comment here..."));
        // Tapping submit pops the back stack to the entry named "_helpNowFragment" through
        // Navigator; the answers map is not read here.
        items.add(new ButtonItem("Submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.Builder(getActivity()).setPopBackstackTo("_helpNowFragment").navigate();
            }
        }));

        items.add(new ContainerBottomItem());
    }

    /**
     * Running total of the vertical scroll deltas seen by the scroll listener, starting at 0 for a
     * new list.
     */
    private int scrollY = 0;

    /**
     * Sizes the fixed spacer to the height reported by MainActivity, or sets it to GONE when the
     * height is 0 or less so it takes no space.
     */
    private void setupStatusBarProtector() {
        int height = ((MainActivity) getActivity()).getStatusBarHeight();

        if (height > 0) {
            vStatusBarSpace.setVisibility(View.VISIBLE);
            vStatusBarSpace.getLayoutParams().height = height;
        } else {
            vStatusBarSpace.setVisibility(View.GONE);
        }
    }

    /**
     * While visible, the fragment makes the status bar transparent and hides the activity's
     * spacer, so the list draws under the bar and this fragment's own spacer and row 0 cover that
     * space; onPause shows the activity spacer again.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setStatusBarColour(getResources().getColor(android.R.color.transparent), false);
        ((MainActivity) getActivity()).hideStatusBarSpacer();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).showStatusBarSpacer();
    }

    /**
     * Gives every row a left and right inset of paddingLarge, and adds paddingLarge above the top
     * container row and below the bottom one, so the card of rows is inset from the screen edges
     * with a margin at each end.
     */
    private class ReflectionDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int viewType = parent.getChildViewHolder(view).getItemViewType();

            outRect.left = paddingLarge;
            outRect.right = paddingLarge;

            if (viewType == TYPE_CONTAINER_TOP) {
                outRect.top = paddingLarge;
            } else if (viewType == TYPE_CONTAINER_BOTTOM) {
                outRect.bottom = paddingLarge;
            }
        }
    }

    /**
     * Raw-typed adapter: getItemViewType returns the item's constant, and both create and bind
     * branch on it, casting the holder and item to the matching classes. A view type not listed in
     * onCreateViewHolder yields a null holder.
     */
    private class ReflectionAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder tempViewHolder = null;

            // The spacer row is a bare View with no layout params; onBindViewHolder supplies them
            // and sets the height.
            if (viewType == TYPE_STATUS_BAR_SPACE) {
                View view = new View(getContext());
                tempViewHolder = new ContainerViewHolder(view);
            } else if (viewType == TYPE_CONTAINER_TOP || viewType == TYPE_CONTAINER_BOTTOM) {
                // Rounded top corners for the top container, rounded bottom corners for the bottom one
                float radii[] = {};
                if (viewType == TYPE_CONTAINER_TOP) {
                    radii = new float[]{paddingMedium, paddingMedium, paddingMedium, paddingMedium, 0, 0, 0, 0};
                } else if (viewType == TYPE_CONTAINER_BOTTOM) {
                    radii = new float[]{0, 0, 0, 0, paddingMedium, paddingMedium, paddingMedium, paddingMedium};
                }

                // Each cap is a full-width strip paddingLarge tall in the same semi-transparent
                // colour as the message rows, so the caps and content rows read as one card.
                View view = new View(getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, paddingLarge));
                view.setBackground(ViewUtils.createRectangleWithCornerRadius(blackTransparentColour, 0, 0, radii));
                tempViewHolder = new ContainerViewHolder(view);
            } else if (viewType == TYPE_TITLE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_title, parent, false);
                tempViewHolder = new TitleViewHolder(view);
            } else if (viewType == TYPE_MESSAGE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_survey_label, parent, false);
                tempViewHolder = new MessageViewHolder(view);
            } else if (viewType == TYPE_QUESTION) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_question, parent, false);
                tempViewHolder = new QuestionViewHolder(view);
            } else if (viewType == TYPE_INPUT_TEXT_SINGLE) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_input_text_single, parent, false);
                tempViewHolder = new TextInputViewHolder(view);
            } else if (viewType == TYPE_INPUT_CHECKBOX) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_checkbox, parent, false);
                tempViewHolder = new CheckboxViewHolder(view);
            } else if (viewType == TYPE_BUTTON) {
                View view = getLayoutInflater().inflate(R.layout.listitem_support_survey_button, parent, false);
                tempViewHolder = new ButtonViewHolder(view);
            }

            return tempViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
            int viewType = items.get(position).getViewType();

            // The spacer height is read from MainActivity on every bind, which is why notifying
            // item 0 is enough to resize it after a height change.
            if (viewType == TYPE_STATUS_BAR_SPACE) {
                final ContainerViewHolder containerViewholder = (ContainerViewHolder) viewHolder;
                // Params are created once for the bare View, starting at height 0, and reused on
                // later binds.
                if (containerViewholder.itemView.getLayoutParams() == null) {
                    containerViewholder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
                }
                containerViewholder.itemView.getLayoutParams().height = ((MainActivity) getActivity()).getStatusBarHeight();
            } else if (viewType == TYPE_TITLE) {
                final TitleItem item = (TitleItem) items.get(position);
                final TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
                titleViewHolder.title.setText(item.getTitle());
                titleViewHolder.subtitle.setText(item.getSubtitle());
            } else if (viewType == TYPE_MESSAGE) {
                final MessageItem item = (MessageItem) items.get(position);
                final MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
                messageViewHolder.message.setText(item.getMessage());
            } else if (viewType == TYPE_QUESTION) {
                final QuestionItem item = (QuestionItem) items.get(position);
                final QuestionViewHolder questionViewHolder = (QuestionViewHolder) viewHolder;
                questionViewHolder.leftTitle.setText(item.getLeftTitle());
                questionViewHolder.title.setText(item.getMainTitle());
            } else if (viewType == TYPE_INPUT_TEXT_SINGLE) {
                final TextInputItem item = (TextInputItem) items.get(position);
                final TextInputViewHolder textInputViewHolder = (TextInputViewHolder) viewHolder;
                textInputViewHolder.input.setHint(item.getHint());

                // A recycled holder still carries the watcher of the item it showed before;
                // removing it before setText stops this item's text from being stored under that
                // earlier item's key.
                if(textInputViewHolder.textWatcher != null) {
                    textInputViewHolder.input.removeTextChangedListener(textInputViewHolder.textWatcher);
                }

                // With no stored answer the value is null, so the field shows empty and the hint
                // appears.
                String value = getAnswer(item.getKey());
                textInputViewHolder.input.setText(value);

                // A new watcher is made on each bind so it captures this item's key; every
                // keystroke replaces the stored answer with the whole current text.
                textInputViewHolder.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        setAnswer(item.getKey(), s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                };

                textInputViewHolder.input.addTextChangedListener(textInputViewHolder.textWatcher);
            } else if (viewType == TYPE_INPUT_CHECKBOX) {
                final CheckboxItem item = (CheckboxItem) items.get(position);
                final CheckboxViewHolder checkboxViewHolder = (CheckboxViewHolder) viewHolder;
                checkboxViewHolder.title.setText(item.getLabel());

                // The oval is filled when the stored answer for the key equals this option's
                // value, and hollow otherwise, including when nothing is stored. For q2 with
                // answer "1", "Yes" shows filled and "No" shows hollow.
                String value = getAnswer(item.getKey());
                Drawable drawable;
                if (value == null) {
                    drawable = ViewUtils.createHollowOval(getResources().getColor(R.color.white), (int) getResources().getDimension(R.dimen.common_stroke_size));
                } else if (!value.equals(item.getValue())) {
                    drawable = ViewUtils.createHollowOval(getResources().getColor(R.color.white), (int) getResources().getDimension(R.dimen.common_stroke_size));
                } else {
                    drawable = ViewUtils.createSolidOval(getResources().getColor(R.color.white));
                }
                checkboxViewHolder.tick.setBackground(drawable);

                // lastItem hides the divider under the final option of a group.
                if (!item.isLastItem()) {
                    checkboxViewHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    checkboxViewHolder.divider.setVisibility(View.GONE);
                }

                // A tap stores this option's value and then rebinds every checkbox row with the
                // same key, so the previous choice turns hollow and this one turns filled. The
                // loop checks the view type before casting, because only CheckboxItem rows have a
                // key.
                checkboxViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAnswer(item.getKey(), item.getValue());

                        // Refresh every checkbox belonging to the same question
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getViewType() == TYPE_INPUT_CHECKBOX && ((CheckboxItem) items.get(i)).getKey().equals(item.getKey())) {
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                });
            } else if (viewType == TYPE_BUTTON) {
                final ButtonItem item = (ButtonItem) items.get(position);
                final ButtonViewHolder buttonViewHolder = (ButtonViewHolder) viewHolder;
                buttonViewHolder.button.setText(item.getLabel());
                // The listener comes from the item, so the button row has no fixed action of its
                // own.
                buttonViewHolder.button.setOnClickListener(item.getOnClickListener());
            }
        }
    }

    /**
     * The marker rows carry nothing but their view type; the adapter builds their views entirely
     * in code.
     */
    private class StatusBarItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_STATUS_BAR_SPACE;
        }
    }

    private class StatusBarViewHolder extends RecyclerView.ViewHolder {
        public StatusBarViewHolder(View view) {
            super(view);
        }
    }

    private class ContainerTopItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_CONTAINER_TOP;
        }
    }

    private class ContainerBottomItem extends ListItem {
        @Override
        public int getViewType() {
            return TYPE_CONTAINER_BOTTOM;
        }
    }

    /**
     * Shared by the spacer row and both container rows; it needs no child views because binding
     * touches only itemView.
     */
    private class ContainerViewHolder extends RecyclerView.ViewHolder {
        public ContainerViewHolder(View view) {
            super(view);
        }
    }

    private class TitleItem extends ListItem {
        private String title, subtitle;

        public TitleItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public int getViewType() {
            return TYPE_TITLE;
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;

        public TitleViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
        }
    }

    private class MessageItem extends ListItem {
        private String message;

        public MessageItem(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public int getViewType() {
            return TYPE_MESSAGE;
        }
    }

    /**
     * The inflated layout's root is itself the TextView, which is why the constructor casts the
     * view. White text, the semi-transparent background and paddingMedium on all sides are applied
     * in code.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView message;

        public MessageViewHolder(View view) {
            super(view);

            message = (TextView) view;

            view.setBackgroundColor(getResources().getColor(R.color.black_transparent));
            message.setTextColor(getResources().getColor(R.color.white));
            view.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);
        }
    }

    private class QuestionItem extends ListItem {

        private String leftTitle;
        private String mainTitle;

        public QuestionItem(String leftTitle, String mainTitle) {
            this.leftTitle = leftTitle;
            this.mainTitle = mainTitle;
        }

        public String getLeftTitle() {
            return leftTitle;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        @Override
        public int getViewType() {
            return TYPE_QUESTION;
        }
    }

    private class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView leftTitle, title;

        /**
         * The clContainer view gets a white rounded outline with stroke common_stroke_size and
         * corner radius paddingMedium, framing the question number and text.
         */
        public QuestionViewHolder(View view) {
            super(view);

            leftTitle = view.findViewById(R.id.tvLeftTitle);
            title = view.findViewById(R.id.tvTitle);
            view.findViewById(R.id.clContainer).setBackground(ViewUtils.createRoundedOutlineRectangle(getResources().getColor(R.color.white), (int)getResources().getDimension(R.dimen.common_stroke_size), paddingMedium));

            leftTitle.setTextColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private class TextInputItem extends ListItem {
        private String hint;
        private String key;

        public TextInputItem(String key, String hint) {
            this.key = key;
            this.hint = hint;
        }

        public String getHint() {
            return hint;
        }

        public String getKey() {
            return key;
        }

        @Override
        public int getViewType() {
            return TYPE_INPUT_TEXT_SINGLE;
        }
    }

    private class TextInputViewHolder extends RecyclerView.ViewHolder {
        /**
         * The watcher currently attached to input, kept so that the next bind can remove it before
         * attaching its own.
         */
        public TextWatcher textWatcher;
        public EditText input;

        public TextInputViewHolder(View view) {
            super(view);

            input = view.findViewById(R.id.etInput);
        }
    }

    /**
     * key groups options into one question; value is what gets stored in answers when the option
     * is chosen, and binding compares it with the stored answer to decide the filled state.
     */
    private class CheckboxItem extends ListItem {
        private String label, value, key;
        private boolean lastItem = false;

        public CheckboxItem(String key, String label, String value, boolean lastItem) {
            this.key = key;
            this.label = label;
            this.value = value;
            this.lastItem = lastItem;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int getViewType() {
            return TYPE_INPUT_CHECKBOX;
        }

        public boolean isLastItem() {
            return lastItem;
        }
    }

    private class CheckboxViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View tick, divider;

        public CheckboxViewHolder(View view) {
            super(view);

            tick = view.findViewById(R.id.vTick);
            title = view.findViewById(R.id.tvTitle);
            divider = view.findViewById(R.id.vDivider);
        }
    }

    /**
     * Pairs a label with the click listener built in setupList; the adapter binds both to the
     * button on each bind.
     */
    private class ButtonItem extends ListItem {
        private String label;
        private View.OnClickListener onClickListener;


        public ButtonItem(String label, View.OnClickListener onClickListener) {
            this.label = label;
            this.onClickListener = onClickListener;
        }

        public String getLabel() {
            return label;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        @Override
        public int getViewType() {
            return TYPE_BUTTON;
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ButtonViewHolder(View view) {
            super(view);

            button = view.findViewById(R.id.btnButton);
        }
    }
}
