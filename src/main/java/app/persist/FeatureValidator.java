/*
 * Decides whether an item may be opened. check reads the item's compatibility type, version, keys,
 * masks and ids, and runs the checks for that type. It then asks the shared CompatibilityMask to
 * rate the key and mask arrays. Depending on the rating, it applies them and copies the
 * validator's features, options and flags into the CellStore, asks the user first, or shows a
 * message and refuses. Messages appear only when warning is true; with warning false,
 * confirmMessage returns -1, so every branch that needs a 0 answer refuses.
 */
package app.persist;

import emo.doors.CompatibilityMask;
import emo.system.MessageBox;

/**
 * 打开文档时判断文档与当前版本的兼容性, 必要时提示用户确认.
 */
public class FeatureValidator {
      /**
       * Shared by all instances. check applies masks to it, and applySettings then reads the
       * features, options and flags that result, so those two calls must stay in that order.
       */
      private static CompatibilityMask validator;

      static {
            validator = new CompatibilityMask();
      }
      protected FeatureValidator() {
      }

      /**
       * Returns true when opening may go on. The type checks run first and may return false early.
       * When masks or keys is null, the mask rating is skipped and the result is true.
       */
      public boolean check(CellStore store, ItemInfo item, boolean warning) {
            long mask1 = item.getCompatType();
            long mask2 = item.getVersion();
            long[] keys = item.getKeys();
            byte[] masks = item.getMasks();
            int[] id = item.getIds();

      	// A compatibility type of 0 only goes through the version prompt; values not listed below
      	// go straight to the mask rating.
      	if( mask1 == 0 )
      	{
      	   if( !checkUpgrade( item, warning ) )
      	      return false;
      	}
      	else if( mask1 == 864691128455135232L )
      	{
      	   // This type needs the version to be exactly 8198; any other version, higher or lower,
      	   // is refused.
      	   if( mask2 != 8198 )
      	   {
      	      confirmMessage( "w11025", warning );
      	      return false;
      	   }
      	}
      	else if( mask1 == 288230376151711744L )
      	{
      	   // Feature bits are checked before the version prompt, so an unsupported feature refuses
      	   // without asking about the version.
      	   if( !checkFeatureMask( item, warning ) )
      	      return false;
      	   if( !checkUpgrade( item, warning ) )
      	      return false;
      	}
      	else if( mask1 == 576460752303423488L )
      	{
      	   // For this type, only versions below 8198 are refused; higher ones pass without a
      	   // prompt.
      	   if( mask2 < 8198 )
      	   {
      	      confirmMessage( "w11027", warning );
      	      return false;
      	   }
      	}
            if( masks != null && keys != null ) {
                  int type = validator.check(masks, keys, id);

                  // Rating 0 applies without asking. Ratings 1, 6, 7 and 9 apply only if the user
                  // answers 0 to the prompt. The other listed ratings show a message and refuse,
                  // and unknown ratings refuse with no message.
                  switch ( type )
                  {
                     case 0:
                        validator.apply(masks, keys, id);
                        applySettings(store);
                        return true;
                     case 1:
                        // With warning false, confirmMessage returns -1, so the prompt counts as
                        // declined and nothing is applied.
                        if( confirmMessage( "c50709", warning ) == 0 )
                        {
                           validator.apply(masks, keys, id);
                           applySettings(store);
                           return true;
                        }
                        return false;
                     case 2:
                        confirmMessage( "w11025", warning );
                        return false;
                     case 3:
                        confirmMessage( "w11026", warning );
                        return false;
                     case 4:
                        confirmMessage( "w11027", warning );
                        return false;
                     case 5:
                        confirmMessage( "w11105", warning );
                        return false;
                     case 6:
                        if( confirmMessage( "w21109", warning ) == 0 )
                        {
                           validator.apply(masks, keys, id);
                           applySettings(store);
                           return true;
                        }
                        return false;
                     case 7:
                        if( confirmMessage( "w21110", warning ) == 0 )
                        {
                           validator.apply(masks, keys, id);
                           applySettings(store);
                           return true;
                        }
                        return false;
                     case 8:
                        confirmMessage( "w11135", warning );
                        return false;
                     case 9:
                        if( confirmMessage( "c51136", warning) == 0 )
                        {
                           validator.apply(masks, keys, id);
                           applySettings(store);
                           return true;
                        }
                        return false;
                     default:
                        return false;
                  }
            }
            return true;
      }
      // version > 8198: ask the user before opening
      private boolean checkUpgrade( ItemInfo item, boolean warning )
      {
         // Versions at or below 0x2006, and items that don't need confirmation, pass without a
         // prompt. With warning false this method returns true whatever the version.
         long maskValue = item.getVersion();
         if( maskValue > 0x2006 )
         {
            if( warning && item.needsConfirm() )
            {
               if( warning && MessageBox.show( "c50709" ) != 0 )
                  return false;
            }
         }
         return true;
      }
      
      /**
       * Each word of the item's feature mask must be a subset of the matching word of
       * VersionMasks.SUPPORTED, and words past the end of SUPPORTED must be zero. Example: feature
       * word 0b0110 ANDed with supported 0b0100 gives 0b0100, which differs from 0b0110, so the
       * item is refused. A null or empty mask passes.
       */
      private boolean checkFeatureMask( ItemInfo item, boolean warning )
      {
         long[] featureMask = item.getFeatureMask();
         long[] versionmask = app.doc.io.compat.VersionMasks.SUPPORTED;
         if( featureMask == null || featureMask.length == 0 )
            return true;
         int vlen = versionmask.length;
         for( int i = 0; i < featureMask.length; i++ )
         {
            if( i < vlen )
            {
               if( ( featureMask[i] & versionmask[i] ) != featureMask[i] )
               {
                  confirmMessage( "w11026", warning );
                  return false;
               }
            }
            else
            {
               if( featureMask[i] != 0 )
               {
                  confirmMessage( "w11026", warning );
                  return false;
               }
            }
         }
         return true;
      }
      
      private void applySettings( CellStore store )
      {
         // Copies the state left by the last validator.apply into the store.
         store.setFeatures( validator.getFeatures() );
         store.setOptions( validator.getOptions() );
         store.setFlags( validator.getFlags() );
      }
      
      /**
       * Returns the MessageBox answer, or -1 when warning is false, in which case no dialog
       * appears.
       */
      private int confirmMessage( String message, boolean warning )
      {
         int ret = -1;
         if( warning )
         {
            ret = MessageBox.show( message );
         }
         return ret;
      }
}
