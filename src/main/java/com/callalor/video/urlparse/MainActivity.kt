/*
 * Shows activity_main, ties the action bar's title and Up button to the nav_host NavController,
 * and asks Bugly for an upgrade check on each creation.
 */
package com.callalor.video.urlparse

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.setupActionBarWithNavController
import com.tencent.bugly.beta.Beta

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //调用setupActionBarWithNavController()将ActionBar和NavController组件连接起来
        setupActionBarWithNavController(findNavController(R.id.nav_host))

        //更新检查
        Beta.checkAppUpgrade(true, false)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Falls back to default Up handling when nothing can be popped.
        return findNavController(R.id.nav_host).navigateUp() || super.onSupportNavigateUp()
    }
}
