/*
 * Exports a sheet's cells as tab-separated text. It uses the platform's default charset, or
 * UTF-16LE preceded by BOM when the menu string starts with 'U'. exportFile and writeToFile write
 * to a file and exportToBytes writes to memory; all of them reach writeText or writeUnicodeText,
 * which use getRange to pick the rows and columns. After a successful write, ValueUtil.updateName
 * may be called with the file name, and the active undo manager is updated for the view. When run
 * as a thread, run calls exportFile with the values given to the constructor.
 */
package app.persist;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.util.DocUtil;
import app.ss.util.EmbedSSUtil;
import app.ss.util.ValueUtil;
import emo.system.MessageBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TextExporter extends Thread
{
   /**
    * Byte constants written between and around cell text. The UTF16 variants are the two-byte
    * little-endian forms used together with UTF16_CHARSET.
    */
   private static final byte[] BOM = new byte[] { -1, -2 };
   private static final byte[] TAB = new byte[] { 9 };
   private static final byte[] TAB_UTF16 = new byte[] { 9, 0 };
   private static final byte[] CRLF = new byte[] { 13, 10 };
   private static final byte[] CRLF_UTF16 = new byte[] { 13, 0, 10, 0 };
   private static final byte[] QUOTE = new byte[] { 34 };
   private static final byte[] QUOTE_UTF16 = new byte[] { 34, 0 };
   private static final String UTF16_CHARSET = "UTF-16LE";
   private SheetModel context;
   private File file;
   private String name;

   public TextExporter( SheetModel model, File file, String menu )
   {
      this.context = model;
      this.file = file;
      this.name = menu;
   }

   @Override
   public void run()
   {
      exportFile( this.context, this.file, this.name );
   }

   /**
    * Returns 2 on success, and 0 when the user cancels, the file cannot be opened or the write
    * fails.
    */
   public static final int exportFile( SheetModel context, File file, String menu )
   {
      int ret = 0;
      // With more than one sheet the user is warned first; an answer of 2 cancels the export
      // before any file is touched.
      if( context.getBook().getSheets().size() > 1 )
         ret = MessageBox.show( "w20045" );
      if( ret == 2 )
         return 0;
      boolean isUnicode = menu.charAt( 0 ) == 'U';
      String name = file.getName();
      // The answer to this prompt is kept in ret; a non-zero answer refreshes the application
      // after a successful write.
      ret = MessageBox.showFormatted( isUnicode ? "C50539" : "c50046", name, "" );
      FileOutputStream os = null;
      try
      {
         os = new FileOutputStream( file );
      }
      catch( FileNotFoundException e )
      {
         // If the file cannot be opened or written, 0 is returned; otherwise 2.
         return 0;
      }
      try
      {
         // The finally block closes the stream even when writing fails. Close errors are
         // swallowed, so they cannot change the result.
         if( writeExport( context, os, name, menu ) != 0 )
            return 0;
      }
      finally
      {
         try
         {
            os.close();
         }
         catch( Exception e )
         {
         }
      }
      if( ret != 0 )
      {
         DocUtil.refresh(context.getBook().getApp());
      }
      return 2;
   }

   /**
    * The result of writeExport is dropped, so a failed write still returns whatever bytes were
    * written before the failure.
    */
   public static final byte[] exportToBytes( SheetModel context, String name, String menu )
   {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      writeExport( context, os, name, menu );
      return os.toByteArray();
   }

   // -1 when a write fails (the sheet is then not marked as written), 0 otherwise.
   private static final int writeExport( SheetModel context, OutputStream os, String name, String menu )
   {
      boolean isUnicode = menu.charAt( 0 ) == 'U';
      int result;
      if( isUnicode )
         result = writeUnicodeText( context, os );
      else
         result = writeText( context, os );
      if( result != 0 )
         return result;
      // The name passed on has its last four characters removed, e.g. "data.txt" becomes "data".
      // Names shorter than four characters are passed whole.
      if( context.getState() != 0 )
         ValueUtil.updateName( context, name.length() < 4 ? name : name.substring( 0, name.length() - 4 ), false );
      EmbedSSUtil.getActiveUndoManager(context.getBook().getApp()).update( context.getView().getId(), 2 );
      return 0;
   }

   // -1 when the file cannot be opened or written, 0 otherwise.
   public static final byte writeToFile( SheetModel context, File file, String menu )
   {
      // Does the same steps as writeExport inline, but shows no prompts and never refreshes the
      // application. It returns the writer's result instead of 2.
      boolean isUnicode = menu.charAt( 0 ) == 'U';
      String name = file.getName();
      FileOutputStream os = null;
      try
      {
         os = new FileOutputStream( file );
      }
      catch( FileNotFoundException e )
      {
         return -1;
      }
      try
      {
         byte result;
         if( isUnicode )
         {
            result = writeUnicodeText( context, os );
         }
         else
         {
            result = writeText( context, os );
         }
         if( result != 0 )
         {
            return result;
         }
         if( context.getState() != 0 )
         {
            ValueUtil.updateName( context, name.length() < 4 ? name : name.substring( 0, ( name.length() - 4 ) ), false );
         }
         EmbedSSUtil.getActiveUndoManager(context.getBook().getApp()).update( context.getView().getId(), 2 );
      }
      finally
      {
         try
         {
            os.close();
         }
         catch( Exception e )
         {
         }
      }
      return 0;
   }

   public static final byte writeText( SheetModel context, OutputStream os )
   {
      // Rows run from the first non-empty row to the last. Columns run from the 1-based first
      // column in range[1] up to each row's own column count, so rows can end at different widths.
      // Example: with range[1] = 2 and a row of 4 columns, c runs 1 to 3, writing TAB after cells
      // 1 and 2 and CRLF after cell 3.
      int[] range = getRange( context );
      int end = range[2];
      Object val = null;
      int col = 0;
      boolean showFormulaExpression = context.isShowFormulas();
      try
      {
         for( int row = range[0]; row < end; row++ )
         {
            col = context.getColumnCount( row );
            // A row with fewer columns than the starting column writes only a line break, which
            // keeps the rows aligned with the sheet.
            if( col < range[1] )
            {
               os.write( CRLF );
               continue;
            }
            for( int c = range[1] - 1; c < col; c++ )
            {
               val = context.getCell( row, c );
               if( val != null )
               {
                  // When formulas are shown, formula cells export their expression; all other
                  // cells use the displayed text from ValueUtil.
                  val = ( ( showFormulaExpression ) && ( ( val instanceof Formula ) ) ) ? context.getFormulaText( ( Formula )val, row, c ) : ValueUtil.getText( context, row, c );
                  // The text is wrapped in QUOTE only when character code 10 appears after
                  // position 0; a value that starts with it is written unquoted.
                  boolean quote = ( ( String )val ).indexOf( 10 ) > 0;
                  if( quote )
                     os.write( QUOTE );
                  // getBytes with no argument encodes in the platform default charset.
                  os.write( ( ( String )val ).getBytes() );
                  if( quote )
                     os.write( QUOTE );
               }
               // A null cell writes only its separator, which leaves an empty field.
               os.write( c == col - 1 ? CRLF : TAB );
            }
         }
      }
      catch( IOException ex )
      {
         return -1;
      }
      return 0;
   }

   public static final byte writeUnicodeText( SheetModel context, OutputStream os )
   {
      // Walks the cells in the same way as writeText, but writes BOM once at the start and uses
      // the UTF16 separators and UTF-16LE cell bytes.
      int[] range = getRange( context );
      int end = range[2];
      Object val = null;
      int col = 0;
      boolean showFormulaExpression = context.isShowFormulas();
      try
      {
         os.write( BOM );
         for( int row = range[0]; row < end; row++ )
         {
            col = context.getColumnCount( row );
            if( col < range[1] )
            {
               os.write( CRLF_UTF16 );
               continue;
            }
            for( int c = range[1] - 1; c < col; c++ )
            {
               val = context.getCell( row, c );
               if( val != null )
               {
                  val = ( ( showFormulaExpression ) && ( ( val instanceof Formula ) ) ) ? context.getFormulaText( ( Formula )val, row, c ) : ValueUtil.getText( context, row, c );
                  boolean quote = ( ( String )val ).indexOf( 10 ) > 0;
                  if( quote )
                     os.write( QUOTE_UTF16 );
                  os.write( ( ( String )val ).getBytes( UTF16_CHARSET ) );
                  if( quote )
                     os.write( QUOTE_UTF16 );
               }
               os.write( c == col - 1 ? CRLF_UTF16 : TAB_UTF16 );
            }
         }
      }
      catch( IOException ex )
      {
         return -1;
      }
      return 0;
   }

   // {first non-empty row, smallest first column (1-based), row count}
   private static final int[] getRange( SheetModel context )
   {
      // count grows only for rows before the first row that has columns, because flag stays true
      // after that row. last starts from the first column of row count (at least 1) and is lowered
      // by any later row whose first column is positive and smaller. Example: rows 0–1 empty, row
      // 2 starting at column 3 and row 4 at column 2 gives {2, 2, rows}. If every row is empty,
      // count equals rows, so the writers loop over no rows.
      int rows = context.getRowCount();
      int last = -1;
      int count = 0;
      boolean flag = false;
      for( int i = 0; i < rows; i++ )
      {
         if( ( flag ) || ( context.getColumnCount( i ) != 0 ) )
         {
            if( last == -1 )
            {
               last = Math.max( context.getFirstColumn( count ), 1 );
            }
            flag = true;
            int firstColumn = context.getFirstColumn( i );
            if( ( firstColumn < last ) && ( firstColumn > 0 ) )
            {
               last = firstColumn;
            }
         }
         else
         {
            count++;
         }
      }
      int[] range = { count, last, rows };
      return range;
   }
}
