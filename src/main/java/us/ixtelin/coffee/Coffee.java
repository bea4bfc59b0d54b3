/*
 * Registers a crafting recipe for a gold-named "Coffee" potion with haste and speed effects, then
 * listens for players drinking it. On drinking, the player's death count is stored and a delayed
 * task is scheduled. That task applies slowness and nausea only if the count is unchanged. Deaths
 * bump the count, so dying in between cancels the crash.
 */
package us.ixtelin.coffee;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Coffee extends JavaPlugin implements Listener{
	/**
	 * Keyed by player name; an entry appears only when that player first drinks coffee.
	 */
	HashMap<String,Integer> deathCounts = new HashMap<String,Integer>();
	
	public void onEnable() {
		this.getServer().getPluginManager().registerEvents(this, this);
		ItemStack water = new ItemStack(Material.POTION);
		short dmg0 = 0;
		water.setDurability(dmg0);
		ItemStack output = new ItemStack(Material.POTION);
		ItemStack cocoa = new ItemStack(Material.getMaterial(351));
		short dmg3 = 3;
		cocoa.setDurability(dmg3);
		PotionMeta coffeemeta = (PotionMeta) output.getItemMeta();
		// Durations are in ticks: 2000 ticks is 100 seconds at 20 ticks per second, matching the
		// crash task's delay.
		coffeemeta.addCustomEffect(new PotionEffect(PotionEffectType.FAST_DIGGING, 2000, 2), true);
		coffeemeta.addCustomEffect(new PotionEffect(PotionEffectType.SPEED, 2000, 1), true);
		coffeemeta.setDisplayName(ChatColor.GOLD + "Coffee");
		output.setItemMeta(coffeemeta);
		ShapelessRecipe shapeless = new ShapelessRecipe(output);
		// The ingredient is added as material data so the durability set above is part of the
		// match.
		shapeless.addIngredient(cocoa.getData());
		shapeless.addIngredient(Material.SUGAR);
		shapeless.addIngredient(water.getData());
		this.getServer().addRecipe(shapeless);
	}
	
	@EventHandler
	public void onDrinkPot(PlayerItemConsumeEvent e){
		ItemStack i = e.getItem();
		Player p = e.getPlayer();
		// Coffee is recognised only by its display name.
		if((ChatColor.GOLD + "Coffee").equals(i.getItemMeta().getDisplayName())){
			deathCounts.putIfAbsent(p.getName(), 0);
			// Final so the anonymous task can read this snapshot.
			final int deaths = deathCounts.get(p.getName());
			// Crash after the coffee wears off, unless the player died in between
			this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
				public void run(){
					// For example, 2 deaths at drinking and still 2 now applies the crash; 3 skips
					// it.
					if(deathCounts.get(p.getName()) == deaths){
						p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 800, 1));
						p.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 120, 1));
					}
				}
			}, 2000);
		}
	}
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e){
		// Deaths of players not yet tracked add no entry.
		if(deathCounts.containsKey(e.getEntity().getName())){
			deathCounts.put(e.getEntity().getName(), deathCounts.get(e.getEntity().getName()) + 1);
		}
		
	}

}
