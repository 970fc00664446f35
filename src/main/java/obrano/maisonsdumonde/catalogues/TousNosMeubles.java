/*
 * Furniture menu screen with three text options on the shared tous_meuble_deco layout. The first
 * option loads the first task of group tag 4 directly, the second opens SelectionCategorie for
 * group tag 2, and the third opens SearchAll. Views and listeners are rebuilt in onStart, after
 * initActionBar supplies the title and help views.
 */
package obrano.maisonsdumonde.catalogues;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalogues.searchall.SearchAll;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.config.ConfigTaskgrp;

public class TousNosMeubles extends BaseActivity {

	ImageView bkg;
	TextView option1;
	TextView option2;
	TextView option3;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.tous_meuble_deco);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to the screen fetches the views again and reattaches
		// the listeners.
		createPackageFolder();
		initializeViews();
		addFunctionalityOnViews();
	}

	public void initializeViews() {
		initActionBar();
		
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.activity_meuble_title).toUpperCase(Locale.US));
		
		help.setVisibility(View.VISIBLE);

		bkg = (ImageView)findViewById(R.id.bkg);	
		bkg.setImageDrawable(getResources().getDrawable(R.drawable.meuble));

		option1 = (TextView)findViewById(R.id.option1);
		option1.setText(getResources().getString(R.string.meuble_option1));

		option2 = (TextView)findViewById(R.id.option2);
		option2.setText(getResources().getString(R.string.meuble_option2));

		option3 = (TextView)findViewById(R.id.option3);
		option3.setText(getResources().getString(R.string.meuble_option3));
	}

	public void addFunctionalityOnViews() {

		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CatalogImageHelp.class);
				startActivity(intent);
			}
		});

		option1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The config is parsed here if it is not yet loaded. The tasks of every group
				// tagged 4 are gathered in order and the first is loaded, so at least one such
				// task must exist for get(0).
				if(config == null){
					parseConfig();
				}				
				List<ConfigTask> current_list_menu_task = new Vector<ConfigTask>();				
				for(ConfigTaskgrp grp : config.getTaskList()){						
					if(grp.getGrptag() == 4){
						for(ConfigTask task : grp.getList()){
							current_list_menu_task.add(task);
						}
					}
				}
				
				loadModuleForPosition(0, current_list_menu_task.get(0));
			}
		});

		option2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "grptag" extra 2 makes SelectionCategorie list only tasks from groups tagged
				// 2.
				Bundle b = new Bundle();
				Intent intent = new Intent(mContext, SelectionCategorie.class);

				b.putInt("grptag", 2);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		option3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchAll.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Starts a LoadCatalogue for the task with the fixed group tag 2 and fromAnotherCatalog set to
	 * false.
	 */
	public void loadModuleForPosition(int pos, ConfigTask configTask) {	
		LoadCatalogue lCatalogue = new LoadCatalogue(mContext, config, 2, false, country, lang);
		lCatalogue.execute(configTask);
	}
	
}
