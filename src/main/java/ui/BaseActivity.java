package ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activity base: AppCompatActivity under the app's own name (also named base.BaseActivity
 * at some call sites, which now point here).
 */
public class BaseActivity extends AppCompatActivity {
}
