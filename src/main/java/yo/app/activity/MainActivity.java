package yo.app.activity;

public class MainActivity extends android.support.v7.app.AppCompatActivity {}
