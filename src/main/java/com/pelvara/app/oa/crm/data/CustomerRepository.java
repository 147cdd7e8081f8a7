/*
 * Keeps one shared in-memory customer list, a selected position into it, listeners that are told
 * whenever the list is replaced, and three flags that allow only one pending mark near the end of
 * the list. setCustomers stores the new list and pushes a copy to each registered CustomerUi, so
 * views never hold the stored list itself. Only getInstance is synchronized; the list, listener
 * and flag operations are not.
 */
package com.pelvara.app.oa.crm.data;

import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局同步的客户信息
 * 本地
 */
public class CustomerRepository {

    private static CustomerRepository instance;
    private List<CustomerUi> listeners = new ArrayList<>();
    private List<CustomerModel> customers = new ArrayList<>();
    private int position;

    private CustomerRepository() {
    }

    public static CustomerRepository getInstance() {
        if (instance == null) {
            synchronized (CustomerRepository.class) {
                if (instance == null) {
                    instance = new CustomerRepository();
                }
            }
        }
        return instance;
    }

    public boolean isCurrentCustomerId(long customerId) {
        // Returns false instead of throwing when position falls outside the list, e.g. position 5
        // with three customers.
        return position >= 0 && position < customers.size() && customers.get(position).getId() == customerId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    boolean[] slotFlags = new boolean[3];

    // 接近列表末尾且当前没有已标记的槽位时才标记
    public boolean tryMarkSlot(int currentPrefetchCount) {
        // Goes on only within the last four entries: with 20 customers a count of 16 or more
        // passes and 15 returns false.
        if (currentPrefetchCount < customers.size() - 4) return false;
        if (hasAnySlotFlag()) return false;
        // The slot is the count modulo 3, so count 16 sets slotFlags[1]; further calls return
        // false until clearSlotFlags resets all three.
        int slotIndex = currentPrefetchCount % 3;
        slotFlags[slotIndex] = true;
        return true;
    }

    public boolean hasAnySlotFlag() {
        return slotFlags[0] | slotFlags[1] | slotFlags[2];
    }

    public void clearSlotFlags() {
        slotFlags[0] = false;
        slotFlags[1] = false;
        slotFlags[2] = false;
    }

    public void addListener(CustomerUi ui) {
        for (CustomerUi listener : listeners) {
            if (listener == ui) {
                return;
            }
        }
        listeners.add(ui);
    }

    public void removeListener(CustomerUi ui) {
        for (CustomerUi listener : listeners) {
            if (listener == ui) {
                listeners.remove(listener);
                return;
            }
        }
    }

    public void setCustomers(List<CustomerModel> customers) {
        this.customers.clear();
        if (customers != null) {
            this.customers.addAll(customers);
        }

        for (CustomerUi listener : listeners) {
            // getCustomers runs once per listener, so each listener gets its own copy and changes
            // to it reach neither the stored list nor other listeners.
            listener.attainCustomers(getCustomers());
        }
    }

    /**
     * 返回的是一个拷贝
     */
    public List<CustomerModel> getCustomers() {
        return new ArrayList<>(this.customers);
    }
}
