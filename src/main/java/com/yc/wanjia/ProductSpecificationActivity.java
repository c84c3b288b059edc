/*
 * Shows two fixed lists of blood-pressure help topics, one of six device topics and one of three
 * test topics, each in its own RecyclerView with vertical dividers. Tapping a title opens
 * UserAgreementActivity with that title and a page address built from baseDetailUrl plus a page
 * number and ".html". The device list maps to pages 1 to 6 and the test list to pages 7 to 9.
 */
package com.yc.wanjia;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.wanjia.adapter.ProductSpecificationAdapter;

import java.util.ArrayList;

public class ProductSpecificationActivity extends BaseActivity {
    /**
     * The order of entries fixes the page each title opens: index i opens page i+1.
     */
    private ArrayList<String> mDeviceDescList = new ArrayList<>();
    private ArrayList<String> mTestDescList = new ArrayList<>();
    /**
     * Prefix for every help page; the page number and ".html" are appended directly to it.
     */
    private String baseDetailUrl = "https://portal.example/webpage/productdescript/index_0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_specification);
        initData();
    }

    private void initData(){
        findViewById(R.id.back).setOnClickListener(view -> finish());

        // Both RecyclerViews must exist in activity_product_specification, or the setAdapter calls
        // fail.
        RecyclerView rvDesc = findViewById(R.id.rv_desc);
        RecyclerView rvTest = findViewById(R.id.rv_test);
        // Adding, removing or reordering these titles shifts the page numbers of the later entries
        // and the +7 offset used for the test list.
        mDeviceDescList.add("血压计使用视频");
        mDeviceDescList.add("测量注意事项");
        mDeviceDescList.add("如何结束测量?测量结束后测量数据如何上传至APP?");
        mDeviceDescList.add("血压计异常现象及处理方法");
        mDeviceDescList.add("血压值测量结果相差较大的原因");
        mDeviceDescList.add("测量血压的最佳时间");

        mTestDescList.add("高血压评判标准");
        mTestDescList.add("血压水平分类及定义");
        mTestDescList.add("高血压治疗误区");

        ProductSpecificationAdapter descAdapter = new ProductSpecificationAdapter(mDeviceDescList);
        rvDesc.setAdapter(descAdapter);
        rvDesc.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        descAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Guards against a click position beyond the backing list.
            if (position < mDeviceDescList.size()){
                String target = mDeviceDescList.get(position);

                Intent agreementIntent = new Intent(ProductSpecificationActivity.this,UserAgreementActivity.class);
                // Example: position 2 gives baseDetailUrl + "3.html".
                String detailUrl = baseDetailUrl+(position+1)+".html";
                // The extras say this is not an agreement page and carry the page address and the
                // list title as the screen title.
                agreementIntent.putExtra("is_agreement",false);
                agreementIntent.putExtra("url",detailUrl);
                agreementIntent.putExtra("title",target);
                startActivity(agreementIntent);
            }
        });

        ProductSpecificationAdapter testAdapter = new ProductSpecificationAdapter(mTestDescList);
        rvTest.setAdapter(testAdapter);
        rvTest.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        testAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < mTestDescList.size()){
                String target = mTestDescList.get(position);

                Intent agreementIntent = new Intent(ProductSpecificationActivity.this,UserAgreementActivity.class);
                // the test pages follow the six device pages
                String detailUrl = baseDetailUrl+(position+7)+".html";
                agreementIntent.putExtra("is_agreement",false);
                agreementIntent.putExtra("url",detailUrl);
                agreementIntent.putExtra("title",target);
                startActivity(agreementIntent);
            }
        });
    }
}
