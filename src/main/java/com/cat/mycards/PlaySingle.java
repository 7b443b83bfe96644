/*
 * Setup screen for a single game without a match point. onCreate restores the player count, photo
 * and name from the SettingsStore named "hurray". It attaches selection listeners to both spinners
 * and gives the play button to PlaySingleClickListener.
 */
package com.cat.mycards;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class PlaySingle extends BaseActivity
{
	private Spinner playerCountSpinner;

	private Button playButton;

	EditText nameInput;

	private Spinner photoSpinner;

	private PhotoAdapter photoAdapter;

	PlayerCountListener playerCountListener;

	PhotoListener photoListener;

	private ArrayList photoNumbers;

	final PlaySingle self()
	{
		return this;
	}

	SettingsStore settings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_single);

		settings = new SettingsStore(getApplicationContext(), "hurray");

		playerCountSpinner = findViewById(R.id.playerCount);

		playButton = findViewById(R.id.play);

		nameInput = findViewById(R.id.name);

		photoSpinner = findViewById(R.id.photo);

		// Position is the stored count minus 2, so a count of 2 selects the first entry. The
		// listener receives the same starting position.
		playerCountSpinner.setSelection(settings.getPlayerCount() - 2);

		playerCountListener = new PlayerCountListener(this, settings.getPlayerCount() - 2);

		playerCountSpinner.setOnItemSelectedListener(playerCountListener);

		photoNumbers = new ArrayList(10);

		// Photo ids run from 1 to 10, and stored id n selects position n - 1 below.
		for (int i = 0; i < 10; i++)
		{
			photoNumbers.add(new Integer(i + 1));
		}

		photoAdapter = new PhotoAdapter(this, R.layout.photo, photoNumbers);

		photoSpinner.setAdapter(photoAdapter);

		photoSpinner.setSelection(settings.getPhotoId() - 1);

		photoListener = new PhotoListener(this, settings.getPhotoId() - 1);

		photoSpinner.setOnItemSelectedListener(photoListener);

		nameInput.setText(settings.getPlayerName());

		playButton.setOnClickListener(new PlaySingleClickListener(this));
	}
}
