/*
 * Shows one task of a quest as a row in one of two states: in progress, with name, hint, a step
 * count, an optional skip button with its cost and an optional Go button, or completed, with just
 * the name. init inflates the layout, caches both row panels and wires the two buttons;
 * setupWithQuestTask stores the task and attaches the panel that matches its state. The click
 * handlers read the stored task, so setupWithQuestTask must run before either button is pressed.
 * Skip goes through a purchase affordability check before asking the quest manager to skip; Go
 * hands the task's action to the dialog manager.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.ArrayList;

public class QuestPartRowView extends FrameLayout
{
	private ViewGroup partRowViewContainer;
	
	private ViewGroup inProgressRowView;
	private S8ImageView inProgressIconImageView;
	private S8AutoResizeTextView inProgressDescriptionLabel;
	private S8AutoResizeTextView inProgressNameLabel;
	private S8AutoResizeTextView inProgressStepLabel;
	private S8AutoResizeButton inProgressSkipButton;
	private S8AutoResizeTextView inProgressSkipCostLabel;
	private S8AutoResizeButton inProgressGoButton;
	/**
	 * The Go button's params as inflated, kept so a later setup can restore them after an earlier
	 * one gave the button the skip button's params.
	 */
	private ViewGroup.LayoutParams inProgressGoButtonLayoutParams;
	
	
	private ViewGroup completedRowView;
	private S8ImageView completedIconImageView;
	private S8AutoResizeTextView completedNameLabel;
	
	/**
	 * Set by setupWithQuestTask and read by the skip and Go handlers at click time.
	 */
	private QuestTask questTask;
	
	public QuestPartRowView(Context context)
	{
		super(context);
		
		init();
	}
	
	private void init()
	{
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(ResourceHelper.getLayout("quest_part_row_view"), this, true);

		partRowViewContainer = (ViewGroup)findViewById(R.id.part_row_view_container);
		inProgressRowView = (ViewGroup)findViewById(R.id.in_progress_row_view);
		completedRowView = (ViewGroup)findViewById(R.id.completed_row_view);
		
		inProgressIconImageView = (S8ImageView)findViewById(R.id.in_progress_icon_image_view);
		completedIconImageView = (S8ImageView)findViewById(R.id.completed_icon_image_view);

		inProgressDescriptionLabel = (S8AutoResizeTextView)findViewById(R.id.in_progress_description_label);
		inProgressNameLabel = (S8AutoResizeTextView)findViewById(R.id.in_progress_name_label);
		completedNameLabel = (S8AutoResizeTextView)findViewById(R.id.completed_name_label);
		inProgressStepLabel = (S8AutoResizeTextView)findViewById(R.id.in_progress_step_label);
		inProgressSkipCostLabel = (S8AutoResizeTextView)findViewById(R.id.in_progress_skip_cost_label);

		inProgressGoButton = (S8AutoResizeButton)findViewById(R.id.in_progress_go_button);
		inProgressGoButtonLayoutParams = inProgressGoButton.getLayoutParams();
		inProgressGoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				questAction();
			}
		});

		inProgressSkipButton = (S8AutoResizeButton)findViewById(R.id.in_progress_skip_button);
		inProgressSkipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				skipTask();
			}
		});

	}
	
	public void setupWithQuestTask(QuestTask task)
	{
		questTask = task;
		
		
		// Setup the Go button to perform the questTask action if we can do it.
		//
		// When the task belongs to a guided quest, don't show the Go button.
		if (questTask.action != null && 
		     (questTask.quest() == null || (!questTask.quest().isGuided())))
		{
			// Reached only when the task has an action and either has no quest or its quest is not
			// guided.
			inProgressGoButton.setVisibility(View.VISIBLE);
			// Without button text the button keeps whatever text it already had, from the layout
			// or from an earlier task.
			if (questTask.actionButtonText != null)
			{
				inProgressGoButton.setText(questTask.actionButtonText);
			}
		}
		else
		{
			inProgressGoButton.setVisibility(View.INVISIBLE);
		}
		
		// Only one of the two panels is attached at a time; the fields keep both alive while
		// detached, so a reused row can switch between states.
		partRowViewContainer.removeAllViews();
		if (!task.displayComplete())
		{
			partRowViewContainer.addView(inProgressRowView);
			inProgressNameLabel.setText(task.text);
			
			if (task.hint != null)
			{
				inProgressDescriptionLabel.setText(task.hint);
				inProgressDescriptionLabel.setVisibility(View.VISIBLE);
			}
			else
			{
				inProgressDescriptionLabel.setVisibility(View.INVISIBLE);
			}
			inProgressStepLabel.setText(progressString());
			
			int skipCost = QuestManager.instance().skipCostForTask(task);
			// A cost of zero or less hides the skip button and its cost label.
			if (skipCost > 0)
			{
				inProgressSkipCostLabel.setText(Integer.toString(skipCost));
				inProgressSkipCostLabel.setVisibility(View.VISIBLE);
				inProgressSkipButton.setVisibility(View.VISIBLE);
				// Restores the original params, undoing an earlier setup in which the task had no
				// skip cost.
				inProgressGoButton.setLayoutParams(inProgressGoButtonLayoutParams);
			}
			else
			{
				inProgressSkipCostLabel.setVisibility(View.INVISIBLE);
				inProgressSkipButton.setVisibility(View.INVISIBLE);

				// Without the skip button, give the Go button its layout space instead
				inProgressGoButton.setLayoutParams(inProgressSkipButton.getLayoutParams());
			}
		}
		else
		{
			partRowViewContainer.addView(completedRowView);
			completedNameLabel.setText(task.text);
		}
		
		// Icons are set on both panels whatever the state, so each panel is ready if the row later
		// switches; the thumb prefix picks the item helper, any other name the quest helper.
		String image = questTask.image();
		if (image != null)
		{
			inProgressIconImageView.setVisibility(View.VISIBLE);
			completedIconImageView.setVisibility(View.VISIBLE);
			
			if (image.startsWith("thumb"))
			{
				inProgressIconImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(image));
				completedIconImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(image));
			}
			else
			{
				inProgressIconImageView.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(image));
				completedIconImageView.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(image));				
			}
		}
		else
		{
			inProgressIconImageView.setVisibility(View.INVISIBLE);
			completedIconImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void skipTask()
	{
		// The cost is looked up again when the button is pressed rather than reused from setup.
		int skipCost = QuestManager.instance().skipCostForTask(questTask);
		
		// The questId and taskType are passed as an extra argument to the affordability check.
		ArrayList<Integer> questIdAndTaskType = new ArrayList<Integer>();
		// The quest id goes first and the task type's value second.
		questIdAndTaskType.add(questTask.questId);
		questIdAndTaskType.add(questTask.taskType.value());
		
		// Check if user can afford to skip the task.  If so, skip it
		if(PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.SKIP_TASK, skipCost, PurchaseManager.CurrencyType.FAVORPOINTS, questIdAndTaskType))
		{
			QuestManager.instance().skipTask(questTask);		
		}
		
	}
	
	private void questAction()
	{
		if (questTask.action != null)
		{
			// Does nothing when the task has no action.
			DialogManager.instance().handleAction(this.getContext(), questTask.action);
		}
	}
	
	private String progressString()
	{
        // The target is floored at 1 so the percentage below never divides by zero, and progress
        // is capped at the target, so 12 done of 10 shows as 10 / 10.
        int target          = Math.max(questTask.displayTarget(), 1);
        int questProgress   = Math.min(questTask.displayProgress(), target);
        
        String progressString = questProgress + " / " + target;

        // Fall back to a percentage when the counts don't fit
        if (progressString.length() > "XX / YY".length())
        {
            double percentageOfTaskCompleted = (100 * (double)questProgress) / (double)target;
            // The pattern rounds to a whole percent padded to two characters, so 1 of 1000 shows
            // as " 0%" and 1000 of 1000 as 100%.
            progressString = String.format("%2.0f%%", percentageOfTaskCompleted);
        }
        
        return progressString;
	}

}
